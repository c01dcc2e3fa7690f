/*
 * Thread-safe FIFO of byte chunks. enqueue copies the first size bytes, so the caller may reuse
 * its buffer, and dequeue returns chunks in order, or null when empty. Every method updates a
 * running byte total and chunk count under the same lock.
 */
package com.melbelio.FindCam.stream;

import java.util.LinkedList;

public class ByteQueue {
    int totalBytes = 0;
    int count = 0;
    LinkedList<byte[]> chunks = new LinkedList<byte[]>();

    public synchronized boolean isEmpty() {
        return chunks.isEmpty();
    }

    public synchronized void enqueue(byte[] data, int size) {
        totalBytes += size;
        count++;
        byte[] pkt = new byte[size];
        System.arraycopy(data, 0, pkt, 0, size);
        chunks.addLast(pkt);
    }

    public synchronized byte[] dequeue() {
        if(chunks.isEmpty()) {
            return null;
        }
        byte[] pkt = chunks.removeFirst();
        totalBytes -= pkt.length;
        count--;
        return pkt;
    }

    public synchronized void removeAll() {
        if(!chunks.isEmpty())
            chunks.clear();
        totalBytes = 0;
        count = 0;
    }
}
