/*
 * Copies a custom paper size into a PrinterInfo, either as a bin file path or as paper info
 * converted for the held printer model.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.setting.CustomPaperSize

internal class TransferCustomPaperSizeAction(private val printerModel: PrinterModel) :
    (CustomPaperSize, PrinterInfo) -> Unit {
    override fun invoke(customPaperSize: CustomPaperSize, printerInfo: PrinterInfo) {
        // A null or empty path takes the conversion branch, and each branch clears the other form
        // so only one is set.
        if (!customPaperSize.paperBinFilePath.isNullOrEmpty()) {
            printerInfo.customPaper = customPaperSize.paperBinFilePath
            printerInfo.setCustomPaperInfo(null)
        } else {
            val customPaperInfo =
                TransferPrintSettings.convertCustomPaperSize(customPaperSize, printerModel)
            printerInfo.setCustomPaperInfo(customPaperInfo)
            printerInfo.customPaper = ""
        }
    }
}
