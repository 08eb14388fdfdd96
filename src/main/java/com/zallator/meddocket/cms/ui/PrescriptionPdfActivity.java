/*
 * Builds a prescription PDF when the activity opens, offers it to a PDF viewer, and then asks a
 * yes/no question whose answer either opens AppointmentActivity or just closes the screen.
 * onCreate loads the patient, the assessment plan, the doctor's user record and the letterhead
 * data and style through DAOs that share one readable database. a4Template then lays out the body,
 * while the inner Footer page event draws the letterhead header and footer on each page from the
 * same letterHeadData. After writing, the new file path is stored on the assessment plan and any
 * earlier file at a different path is deleted. When the skip_pdf extra is true, nothing is loaded
 * or written and only the two buttons do anything.
 */
package com.zallator.meddocket.cms.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.LetterHeadDataDAO;
import com.zallator.meddocket.cms.dao.LetterHeadStyleDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.LetterHeadData;
import com.zallator.meddocket.cms.model.LetterHeadStyleData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.jsoup.Jsoup;

/**
 * Fields are filled in onCreate and read later by a4Template, getAge and the Footer page event, so
 * the DAO lookups must finish before a4Template runs.
 */
public class PrescriptionPdfActivity extends BaseActivity implements View.OnClickListener {
    private XMLWorkerHelper worker;
    private SQLiteDatabase db;
    private LetterHeadDataDAO letterHeadDataDAO;
    private LetterHeadStyleDAO letterHeadStyleDAO;
    private LetterHeadData letterHeadData;
    private LetterHeadStyleData letterHeadStyleData;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Read as "physician_id", but used as the primary key of the assessment plan record and as the
     * prefix of the PDF file name.
     */
    private Long phyId;
    /**
     * Boxed and possibly null; when set, it takes priority over pId for both the patient lookup
     * and the file name.
     */
    private Long patientUserId;
    private Long pId;
    private PatientDataDAO patientDataDAO;
    private PatientData patientData;
    private PhyAssesmentPlanDAO assesmentDAO;
    private PhyAssesmentPlanData assesmentPlanData;
    private UserDataDAO userDataDAO;
    private UserData userData;
    private Bundle args;
    private TextView lblDesc;
    private Button btnYes;
    private Button btnNo;
    /**
     * When true, onCreate skips every lookup and PDF step, leaving the screen as just the yes/no
     * prompt.
     */
    private boolean skipPdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescriptionpdf);

        // The launching intent must carry these extras; every later read goes through this bundle.
        args = getIntent().getExtras();

        // One readable database is shared by all five DAOs below and closed only in onDestroy.
        db = new DatabaseHelper(this).getReadableDatabase();

        lblDesc = (TextView) findViewById(R.id.lblDesc);
        btnYes = (Button) findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);
        btnNo = (Button) findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);
        worker = XMLWorkerHelper.getInstance();
        // getLong yields 0 when the key is absent, so a missing extra looks up assessment plan id
        // 0.
        phyId = args.getLong("physician_id");
        patientUserId = (Long) args.getSerializable("patient_user_id");
        pId = (Long) args.getSerializable("_id");
        // skip_pdf must be in the extras, because the Boolean read here is unboxed into the
        // primitive field.
        skipPdf = (Boolean) args.getSerializable("skip_pdf");

        System.out.println("Physician Id " + phyId);

        letterHeadDataDAO = new LetterHeadDataDAO(PrescriptionPdfActivity.this, db);
        letterHeadStyleDAO = new LetterHeadStyleDAO(PrescriptionPdfActivity.this, db);
        patientDataDAO = new PatientDataDAO(PrescriptionPdfActivity.this, db);
        assesmentDAO = new PhyAssesmentPlanDAO(PrescriptionPdfActivity.this, db);
        userDataDAO = new UserDataDAO(PrescriptionPdfActivity.this, db);

        if (!skipPdf) {
            try {
                // A patient user id selects the patient by user; without one, the "_id" extra is
                // taken as the patient's primary key.
                if (patientUserId != null) {
                    patientData = patientDataDAO.findFirstByUserId(patientUserId);
                } else {
                    patientData = patientDataDAO.findByPrimaryKey(pId);
                }
            } catch (DAOException e) {
                e.printStackTrace();
            }

            try {
                // The assessment plan comes first because its doctor user id and prescription
                // letterhead id are the keys for the next three lookups.
                assesmentPlanData = assesmentDAO.findByPrimaryKey(phyId);
                userData = userDataDAO.findFirstByUserId(assesmentPlanData.getDoctorUserId());
                letterHeadData = letterHeadDataDAO.findFirstByField("prescription_letter_head_id", assesmentPlanData.getPrescLetterHeadId());
                letterHeadStyleData = letterHeadStyleDAO.findFirstByField("prescription_letter_head_id", assesmentPlanData.getPrescLetterHeadId());
            } catch (DAOException e) {
                e.printStackTrace();
            }

            // The external storage state only triggers a warning toast; the PDF is still written
            // to internal storage below.
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                Toast.makeText(this, R.string.sd_card_unavailable, Toast.LENGTH_SHORT).show();
            }
            // Configures the global ImageLoader singleton and the display options held in the
            // fields.
            getImageLoader();

            // written into the folder PdfViewerContentProvider serves, so the URI of viewPdf reaches it
            File rootPath = new File(getFilesDir(), "public");
            if (!rootPath.exists()) {
                rootPath.mkdir();
            }

            // Second-precision, 12-hour stamp with an AM/PM marker and no colons, so it can go in
            // a file name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss a");
            File reportPath;
            if(patientUserId != null) {
                // With phyId 12 and patientUserId 45 the name is
                // "12~CL_Pres_45_<stamp>-Clinic.pdf"; the branch below uses pId in place of the
                // user id.
                reportPath = new File(rootPath, phyId + "~" + "CL_Pres_" + patientUserId + "_" + dateFormat.format(Calendar.getInstance().getTime()) + "-Clinic" + ".pdf");
            }else{
                reportPath = new File(rootPath, phyId + "~" + "CL_Pres_" + pId + "_" + dateFormat.format(Calendar.getInstance().getTime()) + "-Clinic" + ".pdf");
            }
            // Writes the PDF and starts the viewer chooser before the new path is saved on the
            // assessment plan.
            a4Template(reportPath);

            // a PDF made again within the same second has the old one's name: keep it
            if (!isEmpty(assesmentPlanData.getPdfPath()) && !assesmentPlanData.getPdfPath().equals(reportPath.getAbsolutePath())) {
                File pdfFile = new File(assesmentPlanData.getPdfPath());
                pdfFile.delete();
            }
            // Saving the path lets the next run for this plan find and delete this file.
            assesmentPlanData.setPdfPath(reportPath.getAbsolutePath());
            try {
                assesmentDAO.update(assesmentPlanData);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate, which every DAO in this activity uses.
        super.onDestroy();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    // Draws the letterhead header and footer on every page
    public class Footer extends PdfPageEventHelper {
        Font chapterFont = FontFactory.getFont(FontFactory.HELVETICA, 16, Font.BOLD);

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            super.onEndPage(writer, document);

            // The direct content layer lets the header and footer be drawn at absolute positions
            // inside the page margins, outside the flowing body.
            PdfContentByte cb = writer.getDirectContent();

            // A null bitmap, from an empty path or a file that fails to decode, selects the
            // text-only header branch below.
            Bitmap headerBitmap = isEmpty(letterHeadData.getHeaderImg()) ? null : BitmapFactory.decodeFile(letterHeadData.getHeaderImg().trim());
            if (headerBitmap != null) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_launcher);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The decoded bitmap is re-encoded as PNG bytes because iText's Image is built
                // from a byte array here.
                headerBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                PdfPCell pdfPCell = null;
                try {
                    Image img = Image.getInstance(stream.toByteArray());
                    img.setAlignment(Image.LEFT);

                    pdfPCell = new PdfPCell(img, true);
                    pdfPCell.setBorder(0);
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                } catch (BadElementException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Four equal columns: the image fills the first and the header HTML spans the
                // other three, so the image gets a quarter of the usable width.
                PdfPTable cell = new PdfPTable(4);
                try {
                    // writeSelectedRows needs a fixed total width; for example a 595-point A4 page
                    // with 36-point side margins gives 523 points, locked so the percentage does
                    // not override it.
                    cell.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());
                    cell.setWidthPercentage(100);
                    cell.setLockedWidth(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.addCell(pdfPCell);

                Phrase phrase = new Phrase();
                try {
                    // The header HTML is turned into iText elements by XMLWorker and merged into a
                    // single phrase for one cell.
                    for (Element element : XMLWorkerHelper.parseToElementList(letterHeadData.getHeaderCenter(), null)) {
                        phrase.add(element);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PdfPCell fontCell = getCellForHeader(phrase, Element.ALIGN_CENTER);
                fontCell.setColspan(3);
                cell.addCell(fontCell);

                // Rows 0 to -1 means all rows, and the table's top edge is placed at the page's
                // top edge, so it hangs down into the top margin.
                cell.writeSelectedRows(0, -1, document.left(), document.getPageSize().getTop(), writer.getDirectContent());
            } else {
                Phrase phrase = new Phrase();
                try {
                    for (Element element : XMLWorkerHelper.parseToElementList(letterHeadData.getHeaderCenter(), null)) {
                        phrase.add(element);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Paragraph headerPara = new Paragraph(phrase);
                // Without a header image, the header text is centered in a column bounded by the
                // page top and the top margin line.
                ColumnText column2 = new ColumnText(cb);
                column2.addText(headerPara);
                column2.setAlignment(Element.ALIGN_CENTER);
                // The rectangle spans from the top of the page down by topMargin, exactly the band
                // the body content leaves empty.
                column2.setSimpleColumn(document.left(), document.getPageSize().getTop(), document.right(), document.getPageSize().getTop() - document.topMargin());
                try {
                    column2.go();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

            }

            // Same choice as for the header: an image file that decodes selects the table layout,
            // otherwise the text goes into a column.
            Bitmap footerBitmap = isEmpty(letterHeadData.getFooterImg()) ? null : BitmapFactory.decodeFile(letterHeadData.getFooterImg().trim());
            if (footerBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                footerBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                PdfPCell pdfPCell1 = null;
                try {
                    Image img2 = Image.getInstance(stream.toByteArray());
                    img2.setAlignment(Image.LEFT);
                    pdfPCell1 = new PdfPCell(img2, true);
                    pdfPCell1.setBorder(0);
                    pdfPCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
                } catch (BadElementException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PdfPTable cell1 = new PdfPTable(4);
                try {
                    cell1.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());
                    cell1.setWidthPercentage(100);
                    cell1.setLockedWidth(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell1.addCell(pdfPCell1);

                Phrase phrase = new Phrase();
                try {
                    // The Jsoup-normalized HTML is only logged; the element list below is built
                    // from the stored footer HTML as is.
                    String htmlData = Jsoup.parseBodyFragment(letterHeadData.getFooterCenter(), "utf-8").html();
                    System.out.println("xml" + htmlData);
                    for (Element element : XMLWorkerHelper.parseToElementList(letterHeadData.getFooterCenter(), null)) {
                        phrase.add(element);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PdfPCell fontCell1 = getCellForHeader(phrase, Element.ALIGN_CENTER);
                fontCell1.setColspan(3);
                cell1.addCell(fontCell1);
                // The table's top edge is placed at the bottom margin line, so it extends down
                // into the bottom margin band.
                cell1.writeSelectedRows(0, -1, document.left(), document.getPageSize().getBottom() + document.bottomMargin(), writer.getDirectContent());
            } else {
                Phrase phrase = new Phrase();
                try {
                    String htmlData = Jsoup.parseBodyFragment(letterHeadData.getFooterCenter(), "utf-8").html();
                    System.out.println("xml" + htmlData);
                    for (Element element : XMLWorkerHelper.parseToElementList(letterHeadData.getFooterCenter(), null)) {
                        phrase.add(element);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Paragraph headerPara = new Paragraph(phrase);
                ColumnText column2 = new ColumnText(cb);
                column2.addText(headerPara);
                column2.setAlignment(Element.ALIGN_CENTER);
                // The column covers the bottom margin band, from the page's bottom edge up to
                // bottomMargin.
                column2.setSimpleColumn(document.left(),
                        document.getPageSize().getBottom(),
                        document.right(),
                        document.getPageSize().getBottom() + document.bottomMargin());
                try {
                    column2.go();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Like getCell but takes a prebuilt phrase, so mixed-format HTML elements keep their own
         * fonts; no padding or border keeps it flush with the image cell.
         */
        public PdfPCell getCellForHeader(Phrase phrase, int align) {
            PdfPCell cell = new PdfPCell(phrase);
            cell.setPadding(0);
            cell.setHorizontalAlignment(align);
            cell.setBorder(Rectangle.NO_BORDER);
            return cell;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button goes back the same way as the back stack logic in goBack.
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Pops a fragment if one is on the back stack; otherwise closes the activity.
     */
    public void goBack() {

        if (getFragmentManager().getBackStackEntryCount() > 0) {

            getFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }

    /**
     * Passes both ids under the same keys this activity reads, so either one may be null.
     */
    public void gotoScreen(Class<?> next, Long mpatientUserId, Long pId) {
        Intent intent = new Intent(this, next);
        intent.putExtra("patient_user_id", mpatientUserId);
        intent.putExtra("_id", pId);
        startActivity(intent);
    }

    /**
     * Initialises the shared ImageLoader with a 320x480 memory cache limit and builds display
     * options with empty and error placeholders and a 300 ms fade-in.
     */
    private void getImageLoader() {
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(this)
                        .memoryCacheExtraOptions(320, 480)
                        .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * Delegates to a4Template, which picks the real page size from the letterhead record.
     */
    private void aletterTemplate(File reportPath) {
        a4Template(reportPath);
    }

    /**
     * Lays out the body top to bottom: ID and serial row, date, patient details table, Rx mark and
     * numbered medicines, advice, signature, then doctor name and registration number. Only after
     * close does it hand the file to viewPdf.
     */
    private void a4Template(File reportPath) {
        try {
            Document document = new Document();
            Rectangle layout = PageSize.A4;
            // Page size code 1 means Letter, 2 means A4 and 3 means A5; any other value keeps the
            // A4 default.
            if(letterHeadData.getPageSize() == 1){
                layout = PageSize.LETTER;
            }else if(letterHeadData.getPageSize() == 2){
                layout = PageSize.A4;
            }else if(letterHeadData.getPageSize() == 3){
                layout = PageSize.A5;
            }
            document.setPageSize(layout);
            // These margins also define the bands in which Footer draws the header and footer, so
            // body text never overlaps them.
            document.setMargins(letterHeadData.getLeftMargin(), letterHeadData.getRightMargin(), letterHeadData.getTopMargin(), letterHeadData.getBottomMargin());
            // The page event is registered before open so the first page also gets its header and
            // footer.
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(reportPath));
            Footer footer = new Footer();
            pdfWriter.setPageEvent(footer);
            document.open();

            Font field_label_font = FontFactory.getFont("Helvetica", 16, Font.BOLDITALIC);
            Font value_font = FontFactory.getFont("Helvetica", 12, Font.NORMAL);

            // An empty ID or serial becomes an empty cell rather than being skipped, so the
            // two-cell row is always complete.
            PdfPTable headerTable1 = new PdfPTable(2);
            headerTable1.setWidthPercentage(100);

            PdfPCell cell_field_label = getCell(isEmpty(patientData.getMedDocketId())?"":"Med DocketID:" + patientData.getMedDocketId(), Element.ALIGN_LEFT,getFont(letterHeadStyleData.getMedDocketIdFontName(), letterHeadStyleData.getMedDocketIdFontSize(), letterHeadStyleData.getMedDocketIdFontStyle()));
            headerTable1.addCell(cell_field_label);

            PdfPCell cell_field_val = getCell(isEmpty(assesmentPlanData.getPrescSerialNo())?"":"Sr No:" + assesmentPlanData.getPrescSerialNo(), Element.ALIGN_RIGHT, getFont(letterHeadStyleData.getPrescriptionSerialNoFontName(), letterHeadStyleData.getPrescriptionSerialNoFontSize(), letterHeadStyleData.getPrescriptionSerialNoFontStyle()));
            headerTable1.addCell(cell_field_val);

            document.add(headerTable1);
            document.add(new Chunk(Chunk.NEWLINE));

            // The stored date is in "yyyy-MM-dd HH:mm:ss.SSS" form and is shown as day-month-year;
            // a value that fails to parse just leaves the date line out.
            if (!isEmpty(assesmentPlanData.getAssesmentDate())) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    Date date = dateFormat.parse(assesmentPlanData.getAssesmentDate());
                    String formattedDate = sdf.format(date);
                    Paragraph dateChunk = new Paragraph("Date:" + formattedDate, getFont(letterHeadStyleData.getDateFontName(), letterHeadStyleData.getDateFontSize(), letterHeadStyleData.getDateFontStyle()));
                    dateChunk.setAlignment(Element.ALIGN_RIGHT);
                    document.add(dateChunk);
                    document.add(new Chunk(Chunk.NEWLINE));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The details table uses 70 percent of the width, or the full width on A5 pages, which
            // are narrower.
            PdfPTable headerTable = new PdfPTable(2);
            if(letterHeadData.getPageSize() == 3) {
                headerTable.setWidthPercentage(100);
            }else{
                headerTable.setWidthPercentage(70);
            }

            // Each detail adds a label cell and a value cell together, so the two-column table
            // never ends on a half-filled row.
            if (!isEmpty(patientData.getfName()) || !isEmpty(patientData.getlName())) {
                PdfPCell labelCell = getCell("Patient Name", Element.ALIGN_LEFT,getFont(letterHeadStyleData.getNameFontName(), letterHeadStyleData.getNameFontSize(), letterHeadStyleData.getNameFontStyle()));
                headerTable.addCell(labelCell);

                PdfPCell valueCell = getCell(patientData.getfName() + " " + patientData.getlName(), Element.ALIGN_LEFT,getFont(letterHeadStyleData.getNameFontName(), letterHeadStyleData.getNameFontSize(), letterHeadStyleData.getNameFontStyle()));
                headerTable.addCell(valueCell);
            }

            if (!isEmpty(patientData.getAddress())) {
                PdfPCell labelCell = getCell("Address:", Element.ALIGN_LEFT, getFont(letterHeadStyleData.getPatientAddressFontName(), letterHeadStyleData.getPatientAddressFontSize(), letterHeadStyleData.getPatientAddressFontStyle()));
                headerTable.addCell(labelCell);

                PdfPCell valueCell = getCell(patientData.getAddress(), Element.ALIGN_LEFT, getFont(letterHeadStyleData.getPatientAddressFontName(), letterHeadStyleData.getPatientAddressFontSize(), letterHeadStyleData.getPatientAddressFontStyle()));
                headerTable.addCell(valueCell);
            }

            // The row appears if either part is present; getAge always returns text, even for a
            // missing birth date.
            if (!isEmpty(patientData.getGender()) || !isEmpty(getAge(patientData))) {
                PdfPCell labelCell = getCell("Age / Gender:", Element.ALIGN_LEFT, getFont(letterHeadStyleData.getAgeGenderFontName(), letterHeadStyleData.getAgeGenderFontSize(), letterHeadStyleData.getAgeGenderFontStyle()));
                headerTable.addCell(labelCell);

                PdfPCell valueCell = getCell(getAge(patientData) + " / " + patientData.getGender(), Element.ALIGN_LEFT, getFont(letterHeadStyleData.getAgeGenderFontName(), letterHeadStyleData.getAgeGenderFontSize(), letterHeadStyleData.getAgeGenderFontStyle()));
                headerTable.addCell(valueCell);
            }


            if (!isEmpty(assesmentPlanData.getWeightObserved())) {
                PdfPCell labelCell = getCell("Weight:", Element.ALIGN_LEFT, getFont(letterHeadStyleData.getWeightFontName(), letterHeadStyleData.getWeightFontSize(), letterHeadStyleData.getWeightFontStyle()));
                headerTable.addCell(labelCell);

                PdfPCell valueCell = getCell(assesmentPlanData.getWeightObserved() + " " + assesmentPlanData.getWeightUOM(), Element.ALIGN_LEFT, getFont(letterHeadStyleData.getWeightFontName(), letterHeadStyleData.getWeightFontSize(), letterHeadStyleData.getWeightFontStyle()));
                headerTable.addCell(valueCell);
            }

            // Each comma-separated entry gets a "#" prefix and every hyphen becomes "-(ICD10-"
            // with a closing parenthesis; "Name-C1,Other" becomes "#Name-(ICD10-C1)," then a line
            // break and "#Other".
            if (!isEmpty(assesmentPlanData.getDiagICDCode())) {
                String[] diagICDCodes = assesmentPlanData.getDiagICDCode().split(",");
                StringBuilder diagstring = new StringBuilder();
                for (int i = 0; i < diagICDCodes.length; i++) {
                    diagstring.append("#");
                    if (diagICDCodes[i].contains("-")) {
                        diagstring.append(diagICDCodes[i].replace("-", "-(ICD10-"));
                        diagstring.append(")");
                    } else {
                        diagstring.append(diagICDCodes[i]);
                    }
                    if ((i + 1) < diagICDCodes.length) {
                        diagstring.append(",");
                        diagstring.append("\n");
                    }
                }
                PdfPCell labelCell = getCell("Diagnosis:", Element.ALIGN_LEFT, getFont(letterHeadStyleData.getDiagnosisFontName(), letterHeadStyleData.getDiagnosisFontSize(), letterHeadStyleData.getDiagnosisFontStyle()));
                headerTable.addCell(labelCell);

                PdfPCell valueCell = getCell(diagstring.toString(), Element.ALIGN_LEFT, getFont(letterHeadStyleData.getDiagnosisFontName(), letterHeadStyleData.getDiagnosisFontSize(), letterHeadStyleData.getDiagnosisFontStyle()));
                headerTable.addCell(valueCell);
            }

            document.add(headerTable);
            document.add(new Chunk(Chunk.NEWLINE));

            // The Rx drawable from resources is drawn only when there are prescriptions to list
            // under it.
            if (!isEmpty(assesmentPlanData.getPrescriptions())) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.rx);
                Bitmap bitmap = bitmapDrawable.getBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                try {
                    Image image1 = Image.getInstance(stream.toByteArray());
                    document.add(image1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!isEmpty(assesmentPlanData.getPrescriptions())) {
                // Medicines are separated by ";" plus a newline, and a leftover trailing ";" is
                // removed; "MedA 1x;\nMedB 2x;" gives the numbered items "MedA 1x" and "MedB 2x".
                String[] meds = assesmentPlanData.getPrescriptions().split(";\n");
                List list = new List(List.ORDERED);
                for (int i = 0; i < meds.length; i++) {
                    meds[i] = meds[i].replaceAll(";$", "");
                    ListItem listItem = new ListItem(meds[i]);
                    listItem.setAlignment(Element.ALIGN_JUSTIFIED);
                    list.add(listItem);
                }
                document.add(list);
            }
            // Three blank lines separate the medicine list from the advice and signature block.
            document.add(new Chunk(Chunk.NEWLINE));
            document.add(new Chunk(Chunk.NEWLINE));
            document.add(new Chunk(Chunk.NEWLINE));

            if (!isEmpty(assesmentPlanData.getTreatmentAdvice())) {
                Paragraph adviceChunk = new Paragraph("Advice:" + assesmentPlanData.getTreatmentAdvice(), getFont(letterHeadStyleData.getAddnInfoFontName(), letterHeadStyleData.getAddnInfoFontSize(), letterHeadStyleData.getAddnInfoFontStyle()));
                adviceChunk.setAlignment(Element.ALIGN_LEFT);
                document.add(adviceChunk);
                document.add(new Chunk(Chunk.NEWLINE));
            }
            // The signature image path comes from the style record; a file that fails to decode is
            // skipped and the name block still prints.
            if (!isEmpty(letterHeadStyleData.getSignatureImg())) {
                Bitmap d = BitmapFactory.decodeFile(letterHeadStyleData.getSignatureImg().trim());
                if (d != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    d.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image image1 = Image.getInstance(stream.toByteArray());
                    image1.setAlignment(Image.RIGHT);
                    document.add(image1);
                }
            }

            // The doctor's name and, if present, the registration number form one right-aligned
            // paragraph on two lines.
            Paragraph signBlock = new Paragraph(assesmentPlanData.getDoctorName(), getFont(letterHeadStyleData.getDrNameFontName(), letterHeadStyleData.getDrNameFontSize(), letterHeadStyleData.getDrNameFontStyle()));
            signBlock.add(new Chunk(Chunk.NEWLINE));
            if (!isEmpty(userData.getRegistrationNo())) {
                Phrase regChunk = new Phrase("Registration Number: " + userData.getRegistrationNo(), getFont(letterHeadStyleData.getDoctorRegNoFontName(), letterHeadStyleData.getDoctorRegNoFontSize(), letterHeadStyleData.getDoctorRegNoFontStyle()));
                signBlock.add(regChunk);
            }
            signBlock.setAlignment(Element.ALIGN_RIGHT);
            document.add(signBlock);

            // close ends the last page, which fires onEndPage for it, and completes the file, so
            // it must come before viewPdf.
            document.close();

            viewPdf(reportPath);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True for both null and the empty string.
     */
    private boolean isEmpty(String patientData) {

        return TextUtils.isEmpty(patientData);
    }

    /**
     * "bold" or "bolder" gives Font.BOLD, anything else gives NORMAL; names other than the three
     * matched fall back to Helvetica. Both name and style must be non-null because equals is
     * called on them. Example: ("Times New Roman", 12, "bolder") gives Times Roman bold 12.
     */
    public Font getFont(String name, Integer size, String style) {

        int stl = Font.NORMAL;
        boolean flag = false;

        if (style.equals("bold") || style.equals("bolder")) {

            flag = true;
        }

        if (flag) {

            stl = Font.BOLD;
        } else {

            stl = Font.NORMAL;
        }

        String fnt = FontFactory.HELVETICA;

        // Courier is only used for bold text; plain Courier falls back to Helvetica
        if (name.equals("Courier")) {

            if (flag) {

                fnt = FontFactory.COURIER;
            }
        } else if (name.equals("Helvetica")) {

            fnt = FontFactory.HELVETICA;
        } else if (name.equals("Times New Roman")) {

            fnt = FontFactory.TIMES_ROMAN;
        }

        Font field_label_font = FontFactory.getFont(fnt, size, stl);

        return field_label_font;
    }

    /**
     * Borderless, unpadded cell holding plain text in the given font and alignment, used for every
     * label and value in the tables.
     */
    public PdfPCell getCell(String text, int align, Font fontMetadata) {
        PdfPCell cell = new PdfPCell(new Phrase(text, fontMetadata));
        cell.setPadding(0);
        cell.setHorizontalAlignment(align);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Picks the largest non-zero unit of the time from birth to today: with 2 years and 3 months
     * it uses the years label with 2, otherwise months, otherwise days.
     */
    private String getAge(PatientData patientData) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date startDate = null;
        try {
            startDate = dateFormat.parse(patientData.getDob());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A birth date that is missing or unparsable is replaced by today, so the period is zero
        // and the days label shows 0.
        LocalDate date = startDate == null ? new LocalDate() : new LocalDate(startDate);

        final LocalDate zeroDate = new LocalDate();
        Period period = new Period(date, zeroDate);
        String birth = null;
        if (period.getYears() != 0) {
            birth = String.format(getString(R.string.lbl_birth_in_years), period.getYears());
        } else {
            if (period.getMonths() != 0) {
                birth = String.format(getString(R.string.lbl_birth_in_months), period.getMonths());
            } else {
                birth = String.format(getString(R.string.lbl_birth_in_days), period.getDays());
            }
        }
        return birth;
    }


    /**
     * Builds a content URI whose authority is the package name and whose path is the file's
     * absolute path, then opens an app chooser for it.
     */
    public void viewPdf(File filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The absolute path already starts with "/", so it follows the authority and the added
            // slash unchanged.
            Uri uri = Uri.parse("content://" + getPackageName() + "/" + filePath.getAbsolutePath());

            intent.setDataAndType(uri, "application/pdf");
            startActivity(Intent.createChooser(intent, "Choose pdf application"));

        } catch (ActivityNotFoundException e) {
            // No matching viewer, or any other failure in starting it, leads to the install
            // prompt.
            showPdfViewerNotAvailableDialog();
        } catch (Exception e) {
            showPdfViewerNotAvailableDialog();
        }
    }

    /**
     * Offers to install a PDF reader: the button first opens the store app's listing and falls
     * back to the web listing if no app handles the market URI.
     */
    public void showPdfViewerNotAvailableDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setMessage(R.string.pdf_reader_not_installed);
        mDialog.setPositiveButton(R.string.btn_lbl_install_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // goto play store
                Uri uri = Uri.parse("market://details?id=com.adobe.reader");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The store screen opens as a separate document task and is kept out of this app's
                // history.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
                }
            }
        });

        AlertDialog alertDialog = mDialog.create();

        alertDialog.show();
    }

    /**
     * Yes opens the appointment screen with the same patient ids and then closes this screen; No
     * only closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                gotoScreen(AppointmentActivity.class, patientUserId, pId);
                finish();
                break;
            case R.id.btnNo:
                finish();
                break;
        }
    }
}
