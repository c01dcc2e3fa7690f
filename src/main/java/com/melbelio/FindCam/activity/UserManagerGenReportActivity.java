/*
 * Builds a printable report screen from the contact held in UfcApp.currentContact and the first
 * UserRecord from UfcApp.userLoginDao, then exports it as a PDF. onCreate binds views, sets up the
 * PdfPrinter on the DocumentView preview, and fills every field; bit-flag integers on the contact
 * become comma-joined label lists. The print button writes the displayed serial number back to the
 * first record before printing. The printer then calls onPrint, which opens the document through a
 * FileProvider URI kept in mUri. onStop releases that URI.
 */
package com.melbelio.FindCam.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.otaliastudios.printer.DocumentView;
import com.otaliastudios.printer.PdfPrinter;
import com.otaliastudios.printer.PrintCallback;
import com.otaliastudios.printer.PrintSize;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.UserRecord;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

import java.io.File;
import java.util.List;

/**
 * Report screen filled from UfcApp.currentContact and the first stored UserRecord. The print button
 * saves the serial number before output, and onStop releases the shared file URI.
 */
public class UserManagerGenReportActivity extends BaseActivity implements View.OnClickListener, PrintCallback {
    @BindView(R.id.root)
    View rootView;

    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.btn_right)
    TintStateImage mbtn_right;

    private TextView checkDateView;
    private ImageView picView1;
    private ImageView picView2;
    private TextView serialView;
    private TextView dischargeView;
    private TextView nameView;
    private TextView lastPeriodView;
    private TextView ageView;
    private TextView cervixView;
    private TextView symptomView;
    private TextView amountView;
    private TextView colorView;
    private TextView memoView;
    private TextView diagnosisView;
    private TextView doctorView;

    private Contact reportData;
    /**
     * Re-queried both when filling the form and when printing; only the first element is ever
     * used.
     */
    private List<UserRecord> records;

    private PdfPrinter printer = null;
    private DocumentView previewView = null;
    private File reportFile;
    private String reportName = "report";
    /**
     * Content URI of the last opened PDF, set in onPrint and released in revokeShareUri; null
     * until a print succeeds.
     */
    private Uri mUri = null;

    /**
     * Serial number shown on this report: the first record's timestamp plus one, or 0 when no
     * record exists.
     */
    long serialNumber = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_manager_gen_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reportData = UfcApp.currentContact;
        // Binding must happen before initPrinter, which uses the bound mTitle and mbtn_right.
        ButterKnife.bind(this);

        bindViews();
        initPrinter();

        // Directory handed to the printer as the output location for the PDF.
        reportFile = new File(UfcApp.rootDir);

        fillReportFields();
    }

    private void fillReportFields() {
        checkDateView.setText(reportData.getEmail());

        String sn = "";
        // Only the first record is read (the loop breaks at once). For example, remark "A" and
        // timestamp 41 give serialNumber 42 and text "A00042". With no records, the text stays
        // empty and serialNumber stays 0.
        records = UfcApp.userLoginDao.queryBuilder().list();
        for(UserRecord userRecord :records) {
            String prefix = userRecord.getRemark();
            serialNumber = userRecord.getTimestamp()+1;
            sn = String.format("%s%05d", prefix,serialNumber);
            break;
        }
        serialView.setText(sn);

        String picPath1 = reportData.getRegion();
        // An empty path leaves the image's default background.
        if(!picPath1.isEmpty()) {

            picView1.setBackground(Drawable.createFromPath(picPath1));
        }

        String picPath2 = reportData.getZone();
        if(!picPath2.isEmpty()) {

            picView2.setBackground(Drawable.createFromPath(picPath2));
        }

        String lastPeriod = reportData.getAddress();
        lastPeriodView.setText(lastPeriod);

        // A value of 1 shows a fixed label; any other value shows the contact's nickname text.
        if(reportData.getAge() == 1) {
            dischargeView.setText("正常");
        } else {
            String discharge = reportData.getNickname();
            dischargeView.setText(discharge);
        }

        nameView.setText(reportData.getName());

        int age = reportData.getType();
        // Zero or negative values show a blank field instead of a number.
        if(age <= 0) {
            ageView.setText("");
        } else {
            ageView.setText(String.format("%d", age));
        }

        String exam = "";
        // Each set bit from 0x1 to 0x400 appends its own label followed by a comma. For example,
        // status 5 (bits 0x1 and 0x4) gives two labels, in bit order.
        int status = reportData.getRank();
        if((status & 1) == 1) {
            exam += "光滑,";
        }

        if((status & 2) == 2) {
            exam += "轻炎,";
        }

        if((status & 4) == 4) {
            exam += "一度糜烂,";
        }

        if((status & 8) == 8) {
            exam += "二度糜烂,";
        }

        if((status & 0x10) == 0x10) {
            exam += "三度糜烂,";
        }

        if((status & 0x20) == 0x20) {
            exam += "肥大,";
        }

        if((status & 0x40) == 0x40) {
            exam += "囊肿,";
        }

        if((status & 0x80) == 0x80) {
            exam += "息肉,";
        }

        if((status & 0x100) == 0x100) {
            exam += "裂伤,";
        }

        if((status & 0x200) == 0x200) {
            exam += "见尾丝,";
        }

        if((status & 0x400) == 0x400) {
            exam += "接触性出血,";
        }

        // With no known bits set, the free-text branch field is shown instead.
        if(exam.isEmpty()) {
            cervixView.setText(reportData.getBranch());
        } else {
            cervixView.setText(exam);
        }

        String symptoms = "";
        int signs = reportData.getGender();
        // Bit 0x1 alone decides the text: when set, all other symptom bits are ignored. The last
        // label (0x80) carries no trailing comma.
        if((signs & 0x1) == 0x1) {
            symptoms += "无";
        } else {
            if((signs & 0x2) == 0x2) {
                symptoms += "异味,";
            }

            if((signs & 0x4) == 0x4) {
                symptoms += "下腹坠胀,";
            }

            if((signs & 0x8) == 0x8) {
                symptoms += "性交出血,";
            }

            if((signs & 0x10) == 0x10) {
                symptoms += "性交痛,";
            }

            if((signs & 0x20) == 0x20) {
                symptoms += "白带增多,";
            }

            if((signs & 0x40) == 0x40) {
                symptoms += "腰骶疼痛,";
            }

            if((signs & 0x80) == 0x80) {
                symptoms += "瘙痒";
            }
        }

        if(symptoms.isEmpty()) {
            symptomView.setText(reportData.getNote());
        } else {
            symptomView.setText(symptoms);
        }

        String amount = "";
        int level = reportData.getLevel();

        // Only levels 1 to 3 map to a label; any other level leaves the field blank.
        if(level == 3){
            amount = "多";
        } else if(level == 2) {
            amount = "中";
        } else if(level == 1) {
            amount = "少";
        }
        amountView.setText(amount);

        String color = "";
        // Same pattern as above. Bits 0x1 to 0x40 append labels, and the company text is the
        // fallback when none is set.
        int colorFlags = reportData.getScore();
        if((colorFlags & 0x1) == 0x1) {
            color+="清,";
        }

        if((colorFlags & 0x2) == 0x2) {
            color+="黄色,";
        }

        if((colorFlags & 0x4) == 0x4) {
            color+="咖啡色,";
        }

        if((colorFlags & 0x8) == 0x8) {
            color+="血性,";
        }

        if((colorFlags & 0x10) == 0x10) {
            color+="脓样,";
        }

        if((colorFlags & 0x20) == 0x20) {
            color+="豆渣样,";
        }

        if((colorFlags & 0x40) == 0x40) {
            color+="乳白";
        }
        if(color.isEmpty()) {
            colorView.setText(reportData.getCompany());
        } else {
            colorView.setText(color);
        }

        String memo = reportData.getCity();
        memoView.setText(memo);

        String disease = "";
        int diagnosisFlags = reportData.getPriority();
        // Bit 0x01 overrides the remaining diagnosis bits, as in the symptom field; the title text
        // is the fallback when nothing is set.
        if((diagnosisFlags & 0x01) == 0x01) {
            disease+="无异常";
        } else {
            if((diagnosisFlags & 0x02) == 0x02) {
                disease+="阴道炎,";
            }

            if((diagnosisFlags & 0x04) == 0x04) {
                disease+="急性宫颈炎,";
            }

            if((diagnosisFlags & 0x08) == 0x08) {
                disease+="宫颈息肉,";
            }

            if((diagnosisFlags & 0x10) == 0x10) {
                disease+="宫颈囊肿,";
            }

            if((diagnosisFlags & 0x20) == 0x20) {
                disease+="宫颈糜烂,";
            }

            if((diagnosisFlags & 0x40) == 0x40) {
                disease+="宫颈肥大";
            }
        }

        if(disease.isEmpty()) {
            diagnosisView.setText(reportData.getTitle());
        } else {
            diagnosisView.setText(disease);
        }
        
        doctorView.setText(UfcApp.curUserName);
    }

    private void bindViews() {
        checkDateView = (TextView)findViewById(R.id.tvCheckDate);

        picView1 = (ImageView)findViewById(R.id.report_pic1);
        picView2 = (ImageView)findViewById(R.id.report_pic2);
        serialView = (TextView)findViewById(R.id.tvSN);
        dischargeView = (TextView)findViewById(R.id.tvYinD);
        nameView = (TextView)findViewById(R.id.tvName);
        lastPeriodView = (TextView)findViewById(R.id.tvLastYJ);
        ageView = (TextView)findViewById(R.id.tvAge);
        cervixView = (TextView)findViewById(R.id.tvGongJ);
        symptomView = (TextView)findViewById(R.id.tvLinCBX);
        amountView = (TextView)findViewById(R.id.tvFenMW);
        colorView = (TextView)findViewById(R.id.tvFenMWXingZ);
        memoView = (TextView)findViewById(R.id.tvMemo);
        diagnosisView = (TextView)findViewById(R.id.tvDiag);
        doctorView = (TextView)findViewById(R.id.tvDoctor);
    }

    private void initPrinter() {
        mTitle.setText("生成报告");
        mbtn_right.setImageResource(R.drawable.print);

        previewView = (DocumentView)findViewById(R.id.pdf_preview);

        // Fixes the preview and PDF page at 128 by 182 millimetres.
        PrintSize pSize = PrintSize.fromMillimeters(128, 182);
        previewView.setPrintSize(pSize);

        printer = new PdfPrinter(previewView, this);
    }

    @OnClick
    public void onViewClick(View v) {
        switch(v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            case R.id.btn_right:
                // The serial number is saved into the first record before printing, so the next
                // report opens with the following number. With no records nothing is saved.
                records = UfcApp.userLoginDao.queryBuilder().list();
                for(UserRecord userRecord : records) {
                    userRecord.setTimestamp(serialNumber);
                    UfcApp.userLoginDao.update(userRecord);
                    break;
                }
                // Printing is asynchronous; the result arrives in onPrint or onPrintFailed.
                printer.print("application/pdf", reportFile, reportName);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        revokeShareUri();
    }
    public void revokeShareUri() {
        // On API 19 and below, only the read grant is revoked. Newer versions delete through the
        // content resolver instead. Both branches do nothing while mUri is null.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { //4.4
            if (null == mUri) return;
            revokeUriPermission(mUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (null != mUri) {
            getContentResolver().delete(mUri, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the print when the printer reports that this permission result was its own; the
        // name passed is the literal "report".
        if (printer.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            printer.print("application/pdf", reportFile, "report");
        }
    }

    @Override
    public void onPrint(String action, File document) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // or getUriForFile fails.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", document);

        intent.setDataAndType(uri, action);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Kept so onStop can release the grant given to the viewer app.
        mUri = uri;

        startActivity(intent);
    }

    @Override
    public void onPrintFailed(String action, Throwable error) {
        // The error detail is not shown; the user only sees a fixed message.
        Toast.makeText(this, "Got error while printing", Toast.LENGTH_LONG).show();
    }
}
