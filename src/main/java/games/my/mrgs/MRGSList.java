/*
 * Stores a list of arbitrary objects in a file, encrypted, and reads it back. save writes the
 * whole list with Java serialization, encrypts the bytes with CryptoHelper using the bytes of
 * KeyStore.getKey(KeyStore.keyId), and writes the result to the path. open reverses each step with
 * the same key and returns the list. open returns null if the file can't be read, if decryption
 * yields null, or if deserialization fails in any way.
 */
package games.my.mrgs;

import android.util.Log;

import games.my.mrgs.internal.KeyStore;
import games.my.mrgs.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class MRGSList extends ArrayList<Object> {

    /**
     * Deserialization checks this value, so changing it makes files written before the change fail
     * in open, which then logs the error and returns null.
     */
    private static final long serialVersionUID = 1;

    public MRGSList() {
        super();
    }

    public MRGSList(int capacity) {
        super(capacity);
    }

    public static MRGSList open(String path) {
        // Stays null unless every step succeeds: file read, decryption, deserialization, and a
        // non-null object.
        MRGSList l = null;
        byte[] data = FileUtils.readFile(new File(path));
        if (data != null) {
            byte[] pKey = KeyStore.getKey(KeyStore.keyId).getBytes();
            byte[] decData = CryptoHelper.decrypt(data, pKey, true);
            if (decData != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(decData);
                ObjectInput oi = null;
                try {
                    oi = new ObjectInputStream(bis);
                    Object o = oi.readObject();
                    // If the stored object is not an MRGSList, the cast throws ClassCastException,
                    // which the generic Exception handler below logs, and open returns null.
                    if (o != null)
                        l = (MRGSList) o;
                }
                catch (StreamCorruptedException e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
                catch (OptionalDataException e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
                catch (ClassNotFoundException e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
                catch (IOException e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
                catch (Exception e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
                catch (Throwable e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
            }
        }
        return l;
    }

    public void save(String path) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput oo = null;
        try {
            oo = new ObjectOutputStream(bos);
        } catch (IOException e) {
            Log.e("MRGService", e.getMessage(), e);
        }
        if (oo != null) {
            try {
                oo.writeObject(this);
            } catch (IOException e) {
                Log.e("MRGService", e.getMessage(), e);
            }
        }
        byte[] ba = bos.toByteArray();
        // Must derive the same key bytes as open does, or files written here can't be decrypted
        // there.
        byte[] pKey = KeyStore.getKey(KeyStore.keyId).getBytes();
        byte[] data = CryptoHelper.encrypt(ba, pKey);

        FileUtils.writeFile(path, data);
    }
}
