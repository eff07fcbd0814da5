package info.calvivio.dev.fuelandgarage.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.calvivio.dev.fuelandgarage.R;

public class ViewGroupUtils {

    public static ViewGroup getParent(View view) {
        return (ViewGroup) view.getParent();
    }

    public static void removeView(View view) { // detach view from its parent
        ViewGroup parent = getParent(view);
        if (parent != null) parent.removeView(view);
    }

    public static void replaceView(View currentView, View newView){
        ViewGroup parent=getParent(currentView); // get current view parent
        if (parent==null) return; // if none, then nothing we can do
        // The index is read before removal, so the new view takes the exact slot of the old one.
        final int index=parent.indexOfChild( currentView ); // get index of current view in parent
        removeView(currentView); // let current view go, free its parent
        // A view that still has a parent cannot be added elsewhere, so it must be detached first.
        removeView(newView); // new view may also have a parent to leave
        parent.addView(newView, index); // replace current view with target view
    }

    public static AlertDialog getAboutDialog(Activity activity) {
        Context ctx = activity.getBaseContext();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with no parent, so the dialog decides the layout's size.
        final View layout = inflater.inflate(R.layout.dialog_about, null);
        TextView aboutText = layout.findViewById(R.id.textAbout);

        String versionName;
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A lookup failure shows this placeholder instead of stopping the dialog from opening.
            versionName = "n/A";
        }

        aboutText.setText(ctx.getString(R.string.strAboutApp) +"\nv."+versionName);

        // Built on the activity rather than the base context, since a dialog needs a window token.
        AlertDialog.Builder aboutDialog = new AlertDialog.Builder(activity);
        aboutDialog.setView(layout).setPositiveButton(R.string.strOK, null);
        return aboutDialog.create();
    }
}
