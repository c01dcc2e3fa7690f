/*
 * Stand-in for the printer library (not served here): prints a DocumentView's page, as drawn, to
 * a one-page PDF file, asking for storage permission first where it is missing.
 */
package com.otaliastudios.printer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PdfPrinter {
    private static final int PERMISSION_REQUEST = 404;

    private DocumentView document;
    private PrintCallback callback;

    public PdfPrinter(DocumentView document, PrintCallback callback) {
        this.document = document;
        this.callback = callback;
    }

    // Writes dir/name.pdf and tells the callback how it went.
    public void print(String mime, File dir, String name) {
        Activity activity = (Activity) document.getContext();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            return;
        }
        File file = new File(dir, name + ".pdf");
        try {
            Bitmap page = Bitmap.createBitmap(document.getWidth(), document.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            document.draw(canvas);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            dir.mkdirs();
            writePdf(file, jpeg.toByteArray(), page.getWidth(), page.getHeight());
        } catch (Exception e) {
            callback.onPrintFailed(mime, e);
            return;
        }
        callback.onPrint(mime, file);
    }

    // Whether this answers the permission request of print(mime, dir, name) with a grant, so that
    // printing can be tried again.
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        return requestCode == PERMISSION_REQUEST && results.length > 0
                && results[0] == PackageManager.PERMISSION_GRANTED;
    }

    // One page the size of the print size (in points, 72 to the inch) filled by the JPEG picture.
    private void writePdf(File file, byte[] jpeg, int pixelWidth, int pixelHeight) throws IOException {
        PrintSize size = document.printSize;
        String width = String.format(Locale.US, "%.2f", size.width * 72 / 25.4f);
        String height = String.format(Locale.US, "%.2f", size.height * 72 / 25.4f);
        String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q\n";

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        offsets.add(out.size());
        write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(out.size());
        write(out, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
        offsets.add(out.size());
        write(out, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                + " /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>\nendobj\n");
        offsets.add(out.size());
        write(out, "4 0 obj\n<< /Type /XObject /Subtype /Image /Width " + pixelWidth + " /Height " + pixelHeight
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length
                + " >>\nstream\n");
        out.write(jpeg);
        write(out, "\nendstream\nendobj\n");
        offsets.add(out.size());
        write(out, "5 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content + "endstream\nendobj\n");
        int xref = out.size();
        write(out, "xref\n0 6\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        write(out, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");

        OutputStream stream = new FileOutputStream(file);
        try {
            out.writeTo(stream);
        } finally {
            stream.close();
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
