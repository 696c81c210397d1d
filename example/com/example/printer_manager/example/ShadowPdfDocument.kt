// Stand-in for the native part of Android's PdfDocument, which Robolectric's host lacks: draws each page on a bitmap and writes the pages as a PDF of images.
package com.example.printer_manager.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /**
     * pages holds one bitmap per startPage in start order, and infos holds one PageInfo per
     * finishPage in finish order; writeTo pairs them up by position.
     */
    private val pages = ArrayList<Bitmap>()
    private val infos = ArrayList<PdfDocument.PageInfo>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        // A new ARGB bitmap starts transparent, which would become black once alpha is dropped in
        // writeTo, so each page is painted white first.
        bitmap.eraseColor(Color.WHITE)
        pages.add(bitmap)
        // The Page constructor is not public, so reflection passes it a Canvas over the page
        // bitmap; the caller's drawing lands in that bitmap.
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            from(Canvas::class.java, Canvas(bitmap)), from(PdfDocument.PageInfo::class.java, info))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        infos.add(page.info)
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = infos

    @Implementation
    fun close() {
    }

    /** One PDF page a finished page, its picture an RGB image filling the page. */
    @Implementation
    fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // obj records each object's byte offset before writing it, and its object number is its
        // 1-based position: the catalog is 1 and the page tree is 2.
        fun obj(head: String, stream: ByteArray? = null) {
            offsets.add(pdf.size())
            pdf.write("${offsets.size} 0 obj\n$head\n".toByteArray())
            if (stream != null) pdf.write("stream\n".toByteArray() + stream + "\nendstream\n".toByteArray())
            pdf.write("endobj\n".toByteArray())
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        // Each page takes three objects starting at 3 (page, contents, image), so page k is object
        // 3+3k; with two pages, Kids is [3 0 R 6 0 R].
        obj("<< /Type /Pages /Count ${infos.size} /Kids [${infos.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] >>")
        // Bitmaps from pages started but never finished fall outside take(infos.size) and are not
        // written.
        for (bitmap in pages.take(infos.size)) {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val rgb = ByteArrayOutputStream()
            val bytes = ByteArray(w * h * 3)
            // Alpha is dropped and each pixel becomes three bytes, row by row from the top; a
            // 2-by-1 page gives 6 bytes before deflate compression.
            pixels.forEachIndexed { i, p -> bytes[3 * i] = Color.red(p).toByte(); bytes[3 * i + 1] = Color.green(p).toByte(); bytes[3 * i + 2] = Color.blue(p).toByte() }
            DeflaterOutputStream(rgb).use { it.write(bytes) }
            // The cm operator scales the unit image square to w by h, so the picture fills the
            // MediaBox exactly.
            val draw = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            // offsets.size is the number of objects written so far, so adding 1 gives the number
            // this page object is about to get.
            val page = offsets.size + 1
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Contents ${page + 1} 0 R /Resources << /XObject << /Im0 ${page + 2} 0 R >> >> >>")
            obj("<< /Length ${draw.size} >>", draw)
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${rgb.size()} >>", rgb.toByteArray())
        }
        val xref = pdf.size()
        // Entry 0 is the standard free entry, so Size is the object count plus one; each following
        // line holds a 10-digit byte offset taken from offsets.
        pdf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { pdf.write("%010d 00000 n \n".format(it).toByteArray()) }
        pdf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        out.write(pdf.toByteArray())
    }
}
