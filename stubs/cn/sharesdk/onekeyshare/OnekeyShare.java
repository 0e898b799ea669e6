// Stand-in for ShareSDK's OnekeyShare share panel: the share content is taken and not used, as no
// platform is here; show() lists the custom entries (setCustomerLogo) in a dialog, and picking one
// runs its listener.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
	private final List<String> labels = new ArrayList<String>();
	private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void disableSSOWhenAuthorize() {
	}

	/** Adds an entry to the panel; the list shows its label only (the logos are not used). */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocl) {
		labels.add(label);
		listeners.add(ocl);
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle("分享")
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listeners.get(which).onClick(((AlertDialog) dialog).getListView());
					}
				}).show();
	}
}
