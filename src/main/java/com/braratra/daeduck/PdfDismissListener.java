/*
 * Closes the PDF viewer's dialog when its button is pressed, with no other effect on the viewer
 * activity.
 */
package com.braratra.daeduck;

import android.content.DialogInterface;

class PdfDismissListener implements DialogInterface.OnClickListener
{
    final ViewPDFActivity activity;

    PdfDismissListener(ViewPDFActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
