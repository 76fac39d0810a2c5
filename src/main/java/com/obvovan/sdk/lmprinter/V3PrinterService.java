/*
 * Adapts a single Printer object to the PrinterService interface, turning each request into
 * Printer calls and each SDK status into a PrintError or GetStatusResult. The print methods share
 * one order: reject missing input, copy the PrintSettings into the printer's PrinterInfo, run the
 * print call, then map the status through TransferPrinterStatus. The package-private setters
 * choose the connection port by rewriting that same PrinterInfo, so all connection and settings
 * state lives in the wrapped Printer.
 */
package com.obvovan.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.util.List;
import java.util.concurrent.Callable;

public class V3PrinterService implements PrinterService {


    private Printer printer;

    V3PrinterService(Printer printer) {
        this.printer = printer;
    }

    @Override
    public PrintError printImage(final Bitmap bitmap, PrintSettings printSettings) {
        // A null bitmap is reported as FilepathURLError, the same code used for bad paths.
        if (bitmap == null) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        // The SDK call is wrapped in a Callable so the shared helper can apply the settings first
        // and only then run it.
        return setPrintSettingsAndCallPrintImage(printSettings,
                new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
                    @Override
                    public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                        return printer.printImage(bitmap);
                    }
            });
    }

    @Override
    public PrintError printImage(final String path, PrintSettings printSettings) {
        if (path == null || path.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        return setPrintSettingsAndCallPrintImage(printSettings,
                new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
                    @Override
                    public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                        return printer.printFile(path);
                    }
                });
    }

    @Override
    public PrintError printImage(final List<String> paths, PrintSettings printSettings) {
        if (paths == null || paths.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        return setPrintSettingsAndCallPrintImage(printSettings,
                new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
                    @Override
                    public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                        return printer.printFileList(paths);
                    }
                });
    }

    /**
     * Null settings give PrintSettingsError before the printer is touched. If the printer rejects
     * the settings, the status from Printer.getResult() is mapped instead and nothing is printed.
     */
    private PrintError setPrintSettingsAndCallPrintImage(PrintSettings printSettings, Callable<com.obvovan.ptouch.sdk.PrinterStatus> callable) {
        if (printSettings == null) {
            return  new PrintError(PrintError.ErrorCode.PrintSettingsError);
        }

        if (!setPrintSettings(printSettings)){
            return createPrintError(Printer.getResult());
        }

        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = null;
        try {
            // Any exception from the print call is only printed, which leaves printerStatus null;
            // that null is then reported as UnknownError.
            printerStatus = callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (printerStatus == null) {
            return  new PrintError(PrintError.ErrorCode.UnknownError);
        }

        return createPrintError(printerStatus);
    }

    @Override
    public PrintError printPDF(String path, PrintSettings printSettings) {
        // Builds the full page list 1..n from the page count, so a 3-page file gives {1, 2, 3},
        // then delegates to the page-list overload.
        int numberOfPages = printer.getPDFFilePages(path);
        // Page numbers are 1-based.
        int[] pages = new int[numberOfPages];
        for (int i = 0; i < numberOfPages ; i++) {
            pages[i] = i + 1;
        }

        return printPDF(path, pages, printSettings);
    }

    @Override
    public PrintError printPDF(String path, int[] pages, PrintSettings printSettings) {
        if (path == null || path.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        if (pages == null || pages.length == 0) {
            return new PrintError(PrintError.ErrorCode.PDFPageError);
        }

        if (printSettings == null) {
            return  new PrintError(PrintError.ErrorCode.PrintSettingsError);
        }

        if (!setPrintSettings(printSettings)){
            return createPrintError(Printer.getResult());
        }

        PrinterInfo printerInfo = printer.getPrinterInfo();

        // Copies are printed page by page, so the printer itself prints one copy per call.
        int copies = printerInfo.numberOfCopies;
        printerInfo.numberOfCopies = 1;
        printer.setPrinterInfo(printerInfo);

        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = null;
        int count = 0;

        // Prints every page once per copy with a running count and a fixed total. For example,
        // copies 2 and pages {1, 3} send pages 1, 3, 1, 3 with count 0 to 3 and total 4. The first
        // status other than ERROR_NONE stops both loops and is returned.
        copyLoop:
        for (int i = 0; i < copies; i++) {
            for (int page : pages) {
                printerStatus = printer.printPdfPage(path, page, count, copies * pages.length);
                if (printerStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    break copyLoop;
                }
                count++;
            }
        }

        return createPrintError(printerStatus);
    }

    @Override
    public PrintError printPDF(List<String> paths, PrintSettings printSettings) {
        if (paths == null || paths.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        PrintError result = null;
        // Each path is printed in turn with the same settings. The first result other than NoError
        // stops the loop and is returned; otherwise the last file's NoError is returned.
        for (String path : paths) {
            result = printPDF(path, printSettings);
            if(result.getCode() != PrintError.ErrorCode.NoError) {
                break;
            }
        }
        return result;
    }

    @Override
    public PrintError sendPRNFile(String path) {
        if (path == null || path.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        return createPrintError(printer.sendBinaryFile(path));
    }

    @Override
    public PrintError sendPRNFile(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        PrintError result = null;
        // Stops at the first failing file, so later files are not sent, and the returned error
        // belongs to that file.
        for (String path : paths) {
            result = sendPRNFile(path);
            if(result.getCode() != PrintError.ErrorCode.NoError) {
                break;
            }
        }
        return result;
    }

    @Override
    public PrintError sendRawData(byte[] data) {
        // A null or empty buffer is reported as FilepathURLError, the code this class uses for all
        // missing input data.
        if (data == null || data.length == 0) {
            return new PrintError(PrintError.ErrorCode.FilepathURLError);
        }

        return createPrintError(printer.sendBinary(data));
    }

    @Override
    public GetStatusResult getStatus() {

        // Status arrives as JSON text and is parsed by PrinterStatus. When the text is null the
        // result carries a null status, and the error code always comes from Printer.getResult()
        // after the query.
        String status = printer.getPrinterStatusV4();
        PrinterStatus printerStatus = null;
        if (status != null) {
            printerStatus = new PrinterStatus(status);
        }

        GetStatusError.ErrorCode errorCode = TransferPrinterStatus.parseGetStatusErrorCode(Printer.getResult().errorCode);
        GetStatusError getStatusError = new GetStatusError(errorCode);

        return new GetStatusResult(getStatusError, printerStatus);
    }

    @Override
    public boolean startCommunication() {
        return printer.startCommunication();
    }

    @Override
    public boolean endCommunication() {
        return printer.endCommunication();
    }

    /**
     * Ends communication if and when the garbage collector finalizes this object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        endCommunication();
    }

    @Override
    public void cancel() {
        printer.cancel();
    }

    void setUsbManager(UsbManager manager) {
        // USB needs no address, so setPortInformation's default branch ignores the empty string;
        // the device is taken from the UsbManager instead.
        setPortInformation(PrinterInfo.Port.USB, "");
        printer.getUsbDevice(manager);

    }

    void setIpAddress(String ipAddress) {
        setPortInformation(PrinterInfo.Port.NET, ipAddress);
    }

    void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter, String macAddress) {
        setPortInformation(PrinterInfo.Port.BLUETOOTH, macAddress);
        printer.setBluetooth(bluetoothAdapter);

    }

    void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter, Context context, long timeout, String localName) {
        setPortInformation(PrinterInfo.Port.BLE, localName);
        printer.setBluetoothLowEnergy(context, bluetoothAdapter, timeout);
    }

    /**
     * Reads the current PrinterInfo, changes only the port and the one matching address field,
     * then writes it back, so print settings already set are kept.
     */
    private void setPortInformation(PrinterInfo.Port port, String information) {
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.port = port;

        switch (port) {
            case NET:
                printerInfo.ipAddress = information;
                break;
            case BLUETOOTH:
                printerInfo.macAddress = information;
                break;
            case BLE:
                printerInfo.setLocalName(information);
                break;
            default:
                break;
        }
        printer.setPrinterInfo(printerInfo);
    }

    private boolean setPrintSettings(PrintSettings printSettings) {
        // Settings are merged into the printer's existing PrinterInfo through
        // TransferPrintSettings. The boolean from setPrinterInfo is the only success signal
        // callers use.
        GeneralPrintSettings generalPrintSettings = new GeneralPrintSettings(printSettings);
        PrinterInfo printerInfo = printer.getPrinterInfo();
        TransferPrintSettings.transferSettings(generalPrintSettings, printerInfo);

        return printer.setPrinterInfo(printerInfo);
    }

    private PrintError createPrintError(com.obvovan.ptouch.sdk.PrinterStatus status) {
        // Status from both the print and the raw-send paths is mapped here, so the conversion from
        // SDK error to PrintError code lives only in TransferPrinterStatus.
        PrintError.ErrorCode code = TransferPrinterStatus.parsePrintErrorCode(status.errorCode);
        return new PrintError(code);
    }

}
