/*
 * Builds a PDF in memory by drawing bitmaps or views onto pages of an Android PdfDocument, then
 * writes it to a file path. Pages are numbered from 1 and started only when first written. When a
 * write targets a later page than the previous write, the previous page is finished first, so
 * pages should be filled in ascending order. savePDF finishes the last page, writes the document
 * and closes it, after which the builder cannot be reused.
 */
package com.jalnotor.empire.legends.android.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Class to help us to build pdf and save it as a file
 *
 */
public class PDFBuilder {

    private int documentHeight;
    private int documentWidth;
    private PdfDocument document;
    private Paint paint;
    private PdfDocument.Page[] pages;
    /**
     * -1 means nothing has been drawn yet. Otherwise it holds the zero-based index of the page
     * drawn on last, which is finished on moving forward or in savePDF.
     */
    private int previousPageIndex = -1;
    private String path;
    private int margins;

    public PDFBuilder(int width, int height, int numberOfPages, String path) {
        documentHeight = height;
        documentWidth = width;
        this.path = path;

        document = new PdfDocument();
        // This fixes the page count. A pageNumber above numberOfPages throws
        // ArrayIndexOutOfBoundsException.
        pages = new PdfDocument.Page[numberOfPages];

        paint = new Paint();
        paint.setColor(0xFF000000);
    }

    public void writeOnPage(int pageNumber, Bitmap bitmap, int xPos, int yPos) {
        // pageNumber is 1-based, so page 2 maps to pages[1].
        int pageIndex = pageNumber - 1;

        // Check if last page is finished and create the page if necessary
        if (previousPageIndex >= 0 && previousPageIndex < pageIndex) {
            document.finishPage(pages[previousPageIndex]);
        }

        if (pages[pageIndex] == null) {
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(documentWidth, documentHeight, pageIndex + 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            pages[pageIndex] = page;
        }

        // Get the canvas and draw the bitmap onto it
        previousPageIndex = pageIndex;
        Canvas canvas = pages[pageIndex].getCanvas();
        // Only bitmaps are shifted by margins, which is 0 unless setMargins was called; the view
        // overload translates by xPos and yPos alone.
        canvas.drawBitmap(bitmap, xPos + margins, yPos + margins, paint);
        // The bitmap is recycled once drawn, so callers must not reuse it.
        bitmap.recycle();
    }

    public void writeOnPage(int pageNumber, View view, int xPos, int yPos) {
        int pageIndex = pageNumber - 1;
        // Check if last page is finished and create the page if necessary
        if (previousPageIndex >= 0 && previousPageIndex < pageIndex) {
            document.finishPage(pages[previousPageIndex]);
        }
        if (pages[pageIndex] == null) {
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(documentWidth, documentHeight, pageIndex + 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            pages[pageIndex] = page;
        }
        // Get the canvas and draw the view onto it
        previousPageIndex = pageIndex;
        Canvas canvas = pages[pageIndex].getCanvas();
        // save and restore keep this translation from shifting later draws on the same page.
        canvas.save();
        canvas.translate(xPos, yPos);
        view.draw(canvas);
        canvas.restore();
    }

    public String savePDF() throws IOException {
        // At least one write must come before this call, because previousPageIndex is still -1
        // otherwise.
        document.finishPage(pages[previousPageIndex]);

        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        } else {
            file.delete();
        }

        // Opening the stream creates the file or truncates it, whichever branch ran above.
        OutputStream outputStream = new FileOutputStream(file);

        try {
            document.writeTo(outputStream);
        } finally {
            // Both the document and the stream are closed even if writeTo throws.
            document.close();
            outputStream.close();
        }

        // Any later write or save on this builder throws NullPointerException.
        document = null;

        return file.getAbsolutePath();
    }

    public void setMargins(int margins) {
        this.margins = margins;
    }
}
