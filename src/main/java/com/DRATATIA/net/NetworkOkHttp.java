/*
 * Runs HTTP requests for native code on OkHttp and hands their results back through a queue of
 * report events. Each request type builds an OkHttp Request in its RequestBase builder, and
 * start() enqueues it. OkHttp's callback threads then turn the response, body chunks, progress,
 * completion or failure into ReportEvent objects, which they add to m_report_events under its
 * lock. process() drains that queue on its caller's thread and runs each event's processOnMain,
 * which forwards to the request's native handler. Body chunks travel in pooled 128 KiB buffers,
 * and a streamed POST pulls its data from the draining thread through a wait/notify handshake.
 */
package com.DRATATIA.net;

import com.DRATATIA.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class NetworkOkHttp extends NetworkBase {
  /**
   * Base client; startRequest() derives per-call clients from it when timeouts are set.
   */
  public OkHttpClient m_client = new OkHttpClient.Builder().build();

  private LinkedList<Buffer> m_free_buffers = new LinkedList<Buffer>();

  public NetworkOkHttp() {
  }

  @Override
  public NetworkRequest httpGET(String url, long handler) {
    try {
      return new GETRequest(url, handler);
    } catch (Exception e) {
      Log.e("net", "failed httpGET : " + e.toString());
      return null;
    }
  }

  @Override
  public NetworkRequest httpDownloadFile(String url, long handler, String to_file) {
    try {
      File file = new File(to_file);

      // Preparation errors are logged and the request is still created. A bare file name has no
      // parent, so getParentFile() returns null and the resulting exception lands in this catch.
      try {
        File parent_dir = file.getParentFile();
        if (!parent_dir.exists()) {
          parent_dir.mkdirs();
        }

        if (file.exists())
          file.delete();
      } catch (Exception e) {
        Log.e("net", "prepare for downloading error: " + e.toString());
      }
      return new FileDownloadRequest(url, handler, file);
    } catch (Exception e) {
      Log.e("net", "failed httpDownloadFile : " + e.toString());
      return null;
    }
  }

  @Override
  public NetworkRequest httpPOST(String url, long handler, byte[] data) {
    try {
      return new POSTRequest(url, handler, data);
    } catch (Exception e) {
      Log.e("net", "failed httpPOST : " + e.toString());
      return null;
    }
  }

  @Override
  public NetworkRequest httpPOSTStream(String url, long handler, long stream) {
    try {
      return new POSTStreamRequest(url, handler, stream);
    } catch (Exception e) {
      Log.e("net", "failed httpPOSTStream : " + e.toString());
      return null;
    }
  }

  @Override
  public void process() {
    ArrayList<ReportEvent> events = new ArrayList<ReportEvent>();
    synchronized (m_report_events) {
      for (ReportEvent e : m_report_events)
        events.add(e);
      m_report_events.clear();
    }

    for (ReportEvent e : events)
      e.processOnMain();
  }

  @Override
  public void release() {
    m_client.dispatcher().cancelAll();
    synchronized (m_report_events)
    {
      for (ReportEvent e : m_report_events)
        e.cancel();

      m_report_events.clear();
    }

    super.release();
  }

  public class Buffer {
    public byte[] data = new byte[128*1024];
  }

  public Buffer getBuffer() {
    Buffer buf = null;
    synchronized (m_free_buffers) {
      buf = m_free_buffers.pollFirst();
    }
    if (buf == null)
      buf = new Buffer();

    return buf;
  }

  /**
   * Keeps at most 16 buffers (2 MiB) for reuse; past that the buffer is simply dropped, and null
   * is ignored.
   */
  public void freeBuffer(Buffer buffer) {
    if (buffer == null)
      return;

    synchronized (m_free_buffers) {
      if (m_free_buffers.size() < 16) {
        m_free_buffers.addLast(buffer);
      }
    }
  }

  public Call startRequest(Request req) {
    OkHttpClient client = m_client;

    // Timeouts are in seconds, and 0 keeps the client's default; e.g. a transfer timeout of 30
    // sets read and write to 30000 ms. newBuilder() shares the base client's connection pool and
    // dispatcher.
    if (m_connect_timeout != 0 || m_transfer_timeout != 0) {
      OkHttpClient.Builder builder = client.newBuilder();

      if (m_connect_timeout != 0)
        builder.connectTimeout(m_connect_timeout * 1000, TimeUnit.MILLISECONDS);

      if (m_transfer_timeout != 0) {
        builder.readTimeout(m_transfer_timeout * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(m_transfer_timeout * 1000, TimeUnit.MILLISECONDS);
      }

      client = builder.build();
    }

    return client.newCall(req);
  }

  public class GETRequest extends RequestBase {
    public GETRequest(String url, long handler) {
      super(url, handler);

      m_request_builder.get();
    }
  }

  public class POSTRequest extends RequestBase {
    public POSTRequest(String url, long handler, byte[] data) {
      super(url, handler);
      RequestBody body = RequestBody.create(data);
      m_request_builder.post(body);
    }
  }

  public class POSTStreamRequest extends RequestBase {

    /**
     * m_stream 0 means the source has ended or was closed. m_buffer_size is the handoff flag:
     * while it is 0 the main side may fill m_buffer, and while it is nonzero the writer thread
     * owns the buffer until it resets the size.
     */
    public long m_stream;
    public byte[] m_buffer = new byte[128*1024];
    public int m_buffer_size = 0;

    public POSTStreamRequest(String url, long handler, final long stream) {
      super(url, handler);
      m_stream = stream;

      RequestBody body = new RequestBody() {
        @Override
        public MediaType contentType() {
          return null;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
          try {
            while (true) {
              int buffer_size;
              synchronized (POSTStreamRequest.this) {
                // ask the main thread for more data until some arrives or the stream ends
                while (true) {
                  buffer_size = m_buffer_size;
                  if (buffer_size != 0)
                    break;
                  if (m_stream == 0)
                    return;
                  // Each wait posts a fresh read request; a wakeup that brings nothing loops and
                  // asks again.
                  reportEvent(new ReadDataEvent());
                  POSTStreamRequest.this.wait();
                }
              }
              // Written outside the lock because processOnMain leaves m_buffer alone while
              // m_buffer_size is nonzero.
              sink.write(m_buffer, 0, buffer_size);
              synchronized (POSTStreamRequest.this) {
                m_buffer_size = 0;
              }
            }
          } catch (InterruptedException e) {
            // Raising the interrupt as an IOException makes OkHttp fail the call, which ends in
            // onFailure.
            throw new IOException("interrupted");
          }
        }
      };

      m_request_builder.post(body);
    }

    public class ReadDataEvent extends ReportEvent {
      public ReadDataEvent() {
        super(POSTStreamRequest.this);
      }

      // Cancelled by release() while the writer waits for this read: the stream is closed and
      // cleared, and the writer woken, so it ends the body instead of waiting forever.
      public void cancel() {
        synchronized (POSTStreamRequest.this) {
          if (m_stream != 0) {
            closeStream(m_stream);
            m_stream = 0;
          }
          POSTStreamRequest.this.notify();
        }
        super.cancel();
      }

      /**
       * Only wakes the writer when there is nothing to read or the last chunk is still unsent. A
       * read of 0 bytes is the end: the stream is closed and cleared, and size 0 together with the
       * cleared stream makes writeTo() return.
       */
      public void processOnMain() {
        synchronized (POSTStreamRequest.this) {
          if (m_stream == 0 || m_buffer_size != 0) {
            POSTStreamRequest.this.notify();
            return;
          }
        }

        int read_size = readFromStream(m_stream, m_buffer, 128*1024);

        if (read_size == 0) {
            closeStream(m_stream);
            m_stream = 0;
        }

        synchronized (POSTStreamRequest.this) {
          m_buffer_size = read_size;
          POSTStreamRequest.this.notify();
        }
      }
    }

  }

  public class FileDownloadRequest extends RequestBase {
    public File   m_file;

    public FileDownloadRequest(String url, long handler, File file) {
      super(url, handler);
      m_file = file;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      int received = 0;
      reportEvent(new ReportResponseEvent(this, response.code(), response.headers()));

      OutputStream file_stream = null;
      Buffer buffer = null;
      try
      {
        InputStream response_stream = response.body().byteStream();
        file_stream = new FileOutputStream(m_file, false);

        buffer = getBuffer();

        while (true)
        {
          int read = response_stream.read(buffer.data);
          if (read <= 0)
            break;

          file_stream.write(buffer.data, 0, read);
          received += read;

          if (received >= 128*1024)
          {
            reportEvent(new ReportDownloadProgressEvent(this, received));
            received = 0;
          }
        }

        if (received > 0)
            reportEvent(new ReportDownloadProgressEvent(this, received));

        // The buffer returns to the pool before completion is queued; nulling it keeps the catch
        // from freeing it twice.
        freeBuffer(buffer);
        buffer = null;

        file_stream.flush();
        file_stream.close();

        reportEvent(new ReportCompletedEvent(this));
      } catch (Exception e) {
        Log.e("net", "FileDownloadRequest failed: " + e.toString());
        // A read that fails partway still returns the buffer and closes the file.
        freeBuffer(buffer);
        if (file_stream != null) {
          try {
            file_stream.close();
          } catch (IOException ignored) {
          }
        }
        setError("read body", e);
        reportEvent(new ReportErrorEvent(this));
      }

      response.close();
    }
  }

  /**
   * Base of every request type: the builder collects the URL, method and headers, and start()
   * enqueues the built call with this object as its Callback.
   */
  public class RequestBase extends NetworkRequest implements Callback {
    public Request.Builder m_request_builder;

    public RequestBase(String url, long handler) {
      super(url, handler);
      m_request_builder = new Request.Builder().url(url);
    }

    @Override
    public boolean start() {
      try {
        startRequest(m_request_builder.build()).enqueue(this);
        return true;
      } catch (Exception e) {
          Log.e("net", "failed start request: " + e.toString());
      }
      return false;
    }

    @Override
    public void setHeader(String header, String value) {
      // OkHttp's header() replaces any earlier value under the same name; this override bypasses
      // NetworkRequest's m_headers list.
      m_request_builder = m_request_builder.header(header, value);
    }

    @Override
    public void onFailure(Call call, IOException e) {
      setError("failure", e);
      reportEvent(new ReportErrorEvent(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      reportEvent(new ReportResponseEvent(this, response.code(), response.headers()));

      try
      {
        InputStream response_stream = response.body().byteStream();

        Buffer buffer = getBuffer();
        int buffer_offset = 0;
        int buffer_left = 128*1024;

        while (true)
        {
          if (buffer_left < 256) {
            // The event now owns the buffer and returns it to the pool after delivery or on
            // cancel.
            reportEvent(new ReportDataEvent(this, buffer, buffer_offset));
            buffer = getBuffer();
            buffer_left = 128*1024;
            buffer_offset = 0;
          }

          int read = response_stream.read(buffer.data, buffer_offset, buffer_left);
          if (read <= 0)
            break;

          buffer_offset += read;
          buffer_left   -= read;
        }

        if (buffer_offset != 0)
          reportEvent(new ReportDataEvent(this, buffer, buffer_offset));

        reportEvent(new ReportCompletedEvent(this));
      } catch (Exception e) {
        setError("read body", e);
        reportEvent(new ReportErrorEvent(this));
      }

      response.close();
    }
  }


  public class ReportErrorEvent extends ReportEvent {
    public ReportErrorEvent(RequestBase req) {
      super(req);
    }

    public void processOnMain() {
      reportErrorRequest(m_request);
    }
  }

  public class ReportCompletedEvent extends ReportEvent {
    public ReportCompletedEvent(RequestBase req) {
      super(req);
    }

    public void processOnMain() {
        reportCompletedRequest(m_request);
    }
  }

  public class ReportResponseEvent extends ReportEvent {
    private int m_code;
    private Headers m_headers;

    public ReportResponseEvent(RequestBase req, int code, Headers headers) {
      super(req);
      m_code = code;
      m_headers = headers;
    }

    public void processOnMain() {
      // The status code is delivered before the headers, with one native call per header in
      // OkHttp's order.
      m_request.reportResponse(m_code);
      int len = m_headers.size();

      for (int i = 0; i != len; ++i) {
        m_request.reportHeader(m_headers.name(i), m_headers.value(i));
      }
    }
  }

  public class ReportDataEvent extends ReportEvent {
    private Buffer m_data;
    private int m_data_size;

    public ReportDataEvent(RequestBase req, Buffer buffer, int data_size) {
      super(req);
      m_data = buffer;
      m_data_size = data_size;
    }

    /**
     * Overrides the base cancel without calling it, so only the buffer is returned and the handler
     * is not released here.
     */
    public void cancel() {
      freeBuffer(m_data);
      m_data = null;
    }

    public void processOnMain() {
      m_request.reportData(m_data.data, m_data_size);

      freeBuffer(m_data);
      m_data = null;
    }
  }

  public class ReportDownloadProgressEvent extends ReportEvent {
    private int m_data_size;

    public ReportDownloadProgressEvent(RequestBase req, int data_size) {
      super(req);
      m_data_size = data_size;
    }

    public void processOnMain() {
      m_request.reportDownloadProgress(m_data_size);
    }
  }

  /**
   * Filled from OkHttp callback threads and drained by process(); every access takes its lock.
   */
  private List<ReportEvent>  m_report_events = new ArrayList<ReportEvent>();

  public void reportEvent(ReportEvent e) {
    synchronized (m_report_events){
      m_report_events.add(e);
    }
  }

  public class ReportEvent {
    public RequestBase m_request;

    public ReportEvent(RequestBase req) {
      m_request = req;
    }

    /**
     * Used when release() drops a queued event; the default processOnMain does nothing.
     */
    public void cancel() {
      m_request.release();
    }

    public void processOnMain() {

    }
  }
}
