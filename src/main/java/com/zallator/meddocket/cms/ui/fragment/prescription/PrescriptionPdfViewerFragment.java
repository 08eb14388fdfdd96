/*
 * Everything happens in onCreate: the viewer intent is sent first, then the fragment pops itself,
 * so it never draws a screen of its own.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;

import java.io.File;

/**
 * Hands the prescription PDF at argument "path" to a PDF viewer app, the way PrescriptionPdfActivity
 * does, then leaves the back stack so the list shows again.
 */
public class PrescriptionPdfViewerFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; a fragment restored after a configuration change skips this, so
		// the viewer app is not opened a second time, but it still pops below.
		if (savedInstanceState == null) {
			viewPdf(getArguments().getString("path"));
		}
		getFragmentManager().popBackStack();
	}

	/** A local plan's path is a file the content provider serves; a server row's is the uploaded PDF's URL. */
	private void viewPdf(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A network URL (http or https, as URLUtil.isNetworkUrl checks) is passed on unchanged;
		// any other path is made absolute and placed under a content URI whose authority is the
		// app's package name.
		intent.setDataAndType(URLUtil.isNetworkUrl(path) ? Uri.parse(path)
				: Uri.parse("content://" + getActivity().getPackageName() + "/" + new File(path).getAbsolutePath()), "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			shortToast(getString(R.string.pdf_reader_not_installed));
		}
	}
}
