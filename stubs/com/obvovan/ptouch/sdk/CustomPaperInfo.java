/*
 * Stand-in for the label-printer SDK's CustomPaperInfo (com.obvovan.ptouch.sdk): a custom roll paper's size.
 */
package com.obvovan.ptouch.sdk;

public class CustomPaperInfo {
    private final PrinterInfo.Model model;
    private final Unit unit;
    private final float tapeWidth;
    private final float rightMargin;
    private final float leftMargin;
    private final float topMargin;

    private CustomPaperInfo(PrinterInfo.Model model, Unit unit, float tapeWidth, float rightMargin,
                            float leftMargin, float topMargin) {
        this.model = model;
        this.unit = unit;
        this.tapeWidth = tapeWidth;
        this.rightMargin = rightMargin;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
    }

    public static CustomPaperInfo newCustomRollPaper(PrinterInfo.Model model, Unit unit, float tapeWidth,
                                                     float rightMargin, float leftMargin, float topMargin) {
        return new CustomPaperInfo(model, unit, tapeWidth, rightMargin, leftMargin, topMargin);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s roll %s %s wide, margins right %s left %s top %s",
                model, tapeWidth, unit, rightMargin, leftMargin, topMargin);
    }
}
