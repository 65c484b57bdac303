// Replacement for the ffmpeg4android client's FileUtils, which no registry here serves.
package com.netcompss.ffmpeg4android_client;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FileUtils {
    /** Shows a dialog with two buttons; each button's tag is the dialog, and a click calls its listener. */
    public static void showDialog(Context context, String title, String message, String positive,
            String negative, View.OnClickListener onPositive, View.OnClickListener onNegative,
            boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        layout.addView(button(dialog, positive, onPositive));
        layout.addView(button(dialog, negative, onNegative));
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private static Button button(Dialog dialog, String label, View.OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(label);
        button.setTag(dialog);
        button.setOnClickListener(listener);
        return button;
    }
}
