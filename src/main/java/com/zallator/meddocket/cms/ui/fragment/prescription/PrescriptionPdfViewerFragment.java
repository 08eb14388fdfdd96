package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
		if (savedInstanceState == null) {
			viewPdf(new File(getArguments().getString("path")));
		}
		getFragmentManager().popBackStack();
	}

	private void viewPdf(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("content://" + getActivity().getPackageName() + "/" + file.getAbsolutePath()), "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			shortToast(getString(R.string.pdf_reader_not_installed));
		}
	}
}
