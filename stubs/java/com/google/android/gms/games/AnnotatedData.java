// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): data a client loaded.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T m_data;

    AnnotatedData(T data) {
        m_data = data;
    }

    public T get() {
        return m_data;
    }
}
