/*
 * Stand-in for the label-printer SDK's Printer (com.obvovan.ptouch.sdk) and the Bluetooth label printer behind it.
 * It connects to a valid Bluetooth address through the adapter it is given, prints an image file by turning it
 * into the printer's dots (black where a pixel is darker than the threshold) and keeps the last printed job with
 * its settings in lastJob, printing one line for it.
 */
package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

public class Printer {
    /** The last job that any printer printed, or null. */
    public static volatile Job lastJob;

    private BluetoothAdapter adapter;
    private PrinterInfo info = new PrinterInfo();
    private BluetoothDevice device;
    private PrinterStatus status = new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);

    /** A printed job: the settings it was printed with, the file and its image turned into dots. */
    public static class Job {
        public final PrinterInfo info;
        public final String path;
        public final int width;
        public final int height;
        public final int blackDots;

        Job(PrinterInfo info, String path, int width, int height, int blackDots) {
            this.info = info;
            this.path = path;
            this.width = width;
            this.height = height;
            this.blackDots = blackDots;
        }

        @Override
        public String toString() {
            return String.format("printer %s: printed %s, %dx%d px, %d black dots; %s, %s, %s %s %s, %s %d",
                    info.macAddress, path, width, height, blackDots, info.customPaperInfo, info.paperSize,
                    info.printMode, info.orientation, info.align, info.halftone, info.thresholdingValue);
        }
    }

    public void setBluetooth(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean setPrinterInfo(PrinterInfo info) {
        this.info = info;
        return true;
    }

    public boolean startCommunication() {
        if (adapter == null || info.port != PrinterInfo.Port.BLUETOOTH
                || !BluetoothAdapter.checkBluetoothAddress(info.macAddress)) {
            status = new PrinterStatus(PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR);
            return false;
        }
        device = adapter.getRemoteDevice(info.macAddress);
        status = new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);
        return true;
    }

    public boolean endCommunication() {
        boolean connected = device != null;
        device = null;
        return connected;
    }

    public PrinterStatus getPrinterStatus() {
        return status;
    }

    public PrinterStatus printFile(String path) {
        if (device == null) {
            return status = new PrinterStatus(PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR);
        }
        if (path == null || !new File(path).canRead()) {
            return status = new PrinterStatus(PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND);
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            return status = new PrinterStatus(PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int blackDots = 0;
        for (int pixel : pixels) {
            int alpha = Color.alpha(pixel);
            int grey = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            // Transparent pixels are the paper's white.
            if (grey * alpha / 255 + 255 - alpha < info.thresholdingValue) blackDots++;
        }
        lastJob = new Job(info, path, width, height, blackDots);
        System.out.println(lastJob);
        return status = new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);
    }
}
