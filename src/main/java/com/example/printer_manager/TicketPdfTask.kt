/*
 * Turns the queued tickets into a shareable PDF. Each entry in plugin.ticketsToSend is rendered by
 * TicketCanvas.writeTicket to an image file under path, and every image that exists becomes one
 * PdfDocument page sized to that image. The image is then deleted, and the document is saved as
 * ticket.pdf in path and passed to plugin.shareFiles. The class is a function object, so the work
 * runs when it is invoked.
 */
package com.example.printer_manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.util.Log
import com.example.printer_manager.util.TicketCanvas
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Creates ticket bitmap images -> ticket pdf -> share
 * @property path Storage path to save ticket images
 * @property plugin [PrinterManagerPlugin] context
 */
@OptIn(ExperimentalStdlibApi::class)
internal class TicketPdfTask(
    private val path: String,
    private val plugin: PrinterManagerPlugin
    ): () -> Unit {

    override fun invoke() {
        val listPaths = ArrayList<String>()
        // With an empty queue nothing is written and only a log line is left.
        if (plugin.ticketsToSend.size >= 1) {
            plugin.ticketsToSend.forEach { img ->
                listPaths.add(TicketCanvas.writeTicket(path,plugin.context, img))
            }

            val pdfDocument = PdfDocument()

            listPaths.forEach {
                val file = File(it)
                if (file.exists()) {
                    val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                        .copy(Bitmap.Config.ARGB_8888, true)
                    // The page number is the image's 1-based position in listPaths, so a missing
                    // file leaves a gap in the numbering.
                    val pageInfo = PdfDocument.PageInfo.Builder(
                        bitmap.width,
                        bitmap.height,
                        listPaths.indexOf(it) + 1
                    ).create()
                    val page = pdfDocument.startPage(pageInfo)
                    page.canvas.drawBitmap(bitmap, 0F, 0F, Paint())
                    pdfDocument.finishPage(page)
                    file.delete()
                }
            }

            val pdf = "$path/ticket.pdf"
            FileOutputStream(File(path, "ticket.pdf")).use { pdfDocument.writeTo(it) }
            pdfDocument.close()

            plugin.shareFiles(listOf(pdf), listOf("application/pdf"), "", "")

        } else {
            Log.d("PRINTER-MANAGER", "No hay tickets que compartir")
        }
    }
}
