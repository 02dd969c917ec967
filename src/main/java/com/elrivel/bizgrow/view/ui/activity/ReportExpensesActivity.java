/*
 * Lets a signed-in user pick a from and to date, fetches that user's expenses for the range with
 * one Volley POST, and writes them into a PDF report on external storage. onCreate wires the two
 * date fields and the report button to onClick. The button path checks the network and the input,
 * then getExpensesData sends the request, stores a non-empty result in responseArr and calls
 * generateExpenseReport. That method opens an iText Document, adds metadata, then calls
 * addTitlePage, which builds the header paragraphs, sums the amounts and appends the table from
 * createTable before the document is closed. The session user object loaded in onCreate supplies
 * the user number for the request and the name and role printed in the header.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportExpensesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Hold the chosen range as text in year-month-day form, for example 2024-3-7, set by
     * openDatePicker. An empty field blocks the report in isValidInput, and both texts are sent to
     * the server and printed in the PDF header as they are.
     */
    TextView tvFromDate, tvToDate;
    /**
     * Seed the date picker with today's date and are refreshed each time the picker opens, so they
     * never hold the user's last pick.
     */
    private int mYear, mMonth, mDay;
    Button btnReportExpense;
    /**
     * Created anew in getExpensesData and dismissed by that request's response path, error path or
     * exception path.
     */
    ProgressDialog progressDialog;
    /**
     * Session user loaded once in onCreate; read for userNumber, firstName, lastName and the
     * nested role.role value.
     */
    JSONObject userObject;
    /**
     * Result array of the last successful non-empty fetch; generateExpenseReport reads this field
     * rather than taking the array as a parameter.
     */
    JSONArray responseArr;
    //PDF writter code starts

    private static String FILE = Environment.getExternalStorageDirectory() + "/expenses.pdf";
    /**
     * Shared iText fonts: catFont for the centered title, regFont for the address line, and
     * smallBold for the sheet title, header fields and totals.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD);
    private static Font regFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.BLACK);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);
//PDF writter code ends

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while inflating or wiring views, or while reading the session, is caught and
        // shown as a generic toast, and the activity stays open with whatever was set before the
        // failure.
        try {
            setContentView(R.layout.activity_report_expenses);

            // Keeps the soft keyboard hidden on entry.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Expense report");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // The up arrow only finishes this activity and returns to the previous screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            btnReportExpense = findViewById(R.id.btnReportExpense);
            tvToDate = findViewById(R.id.tvToDate);
            tvFromDate = findViewById(R.id.tvFromDate);
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            tvFromDate.setOnClickListener(this);
            tvToDate.setOnClickListener(this);
            btnReportExpense.setOnClickListener(this);
            // The session is loaded after the listeners are set; onClick later reads userNumber
            // from it.
            userObject = CONSTANTS.getSession(ReportExpensesActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ReportExpensesActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a date picker opened on today's date and writes the picked date into the from field
     * when type is "from" (case ignored), or into the to field for any other value.
     */
    private void openDatePicker(final String type) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (type.equalsIgnoreCase("from")) {
                            // monthOfYear is zero-based, hence the +1, and nothing is zero-padded,
                            // so 7 March 2024 becomes 2024-3-7.
                            tvFromDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        } else {
                            tvToDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Routes the shared listener by view id. The two date fields open the picker, and the
        // report button fetches only when a network is available and both dates are set.
        switch (v.getId()) {
            case R.id.tvFromDate:
                openDatePicker("from");
                break;
            case R.id.tvToDate:
                openDatePicker("to");
                break;
            case R.id.btnReportExpense:
                try {
                    if (CONSTANTS.haveNetworkConnection(ReportExpensesActivity.this)) {

                        if (isValidInput()) {
                            // getString throws if userNumber is absent, and the catch below only
                            // prints the trace, so no toast is shown.
                            getExpensesData(userObject.getString("userNumber"));
                        }
                    } else {
                        Toast.makeText(ReportExpensesActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Checks the from date before the to date and reports only the first missing one, so each tap
     * shows at most one toast.
     */
    private boolean isValidInput() {
        boolean isValid = true;
        if (tvFromDate.getText().toString().isEmpty()) {
            Toast.makeText(ReportExpensesActivity.this, "Please select from date", Toast.LENGTH_LONG).show();
            isValid = false;
        } else if (tvToDate.getText().toString().isEmpty()) {
            Toast.makeText(ReportExpensesActivity.this, "Please select to date", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        return isValid;
    }


    /**
     * Shows a progress dialog, builds the JSON body and posts it. The result is handled later in
     * the listeners, so this method returns before any data arrives.
     */
    private void getExpensesData(final String userNo) {
        try {
            progressDialog = new ProgressDialog(ReportExpensesActivity.this);
            progressDialog.setMessage("Fetching your expenses please wait...");
            // Not cancelable, so the user can't dismiss it; only the response, error or exception
            // paths close it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            String pattern = "dd-MM-yyyy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            // If parsing throws, control jumps to the catch below, which dismisses the dialog and
            // shows a toast before any request is queued.
            simpleDateFormat.parse(tvFromDate.getText().toString()).getTime();
            simpleDateFormat.parse(tvFromDate.getText().toString()).getTime();


            JSONObject jsonObject = new JSONObject();

            // Only page 1 of at most 100 expenses is requested, ordered by expenseId descending
            // with an empty search key; no further page is fetched.
            jsonObject.accumulate("numPerPage", 100);
            jsonObject.accumulate("orderBy", "expenseId");
            jsonObject.accumulate("orderType", "DESC");
            jsonObject.accumulate("pageNum", 1);
            jsonObject.accumulate("searchKey", "");
            jsonObject.accumulate("userNo", userNo);
            jsonObject.accumulate("fromDate", tvFromDate.getText().toString());
            jsonObject.accumulate("toDate", tvToDate.getText().toString());

            CONSTANTS.printLog("expense report urlll " + CONSTANTS.URL_LIST_EXPENSE + " expense " + jsonObject.toString());
            JsonObjectRequest reqListExpense = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_EXPENSE,
                    jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of expense " + response.toString());
                        // The status field in the response body decides success, not the HTTP
                        // code; any other value shows the server's message text.
                        if (response.getInt("status") == 200) {
                            JSONArray respArr = response.getJSONArray("result");
                            // An empty result shows a no-data toast, and no PDF is written.
                            if (respArr.length() == 0) {
                                Toast.makeText(ReportExpensesActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                            } else {
                                // Stored in the field before generateExpenseReport runs, because
                                // the report methods read responseArr from here.
                                responseArr = response.getJSONArray("result");
                                generateExpenseReport(userObject);
                            }
                        } else {
                            Toast.makeText(ReportExpensesActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(ReportExpensesActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ReportExpensesActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {

                // Every request sends a JSON content type and a Basic Authorization header built
                // from a shared base64 value.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };

            // A new queue is created per tap. The request uses CONSTANTS.MAX_REQ_TIME as its
            // timeout, with Volley's default retry count and backoff multiplier.
            RequestQueue reqQueue = Volley.newRequestQueue(ReportExpensesActivity.this);
            reqListExpense.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            reqQueue.add(reqListExpense);
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(ReportExpensesActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Writes the report to FILE, then shows a dialog naming that path. Content is added between
     * open and close, and close writes out the finished file, so the success dialog appears only
     * after close returns.
     */
    private void generateExpenseReport(final JSONObject userObject) {
        try {
            Document document = new Document();
            // FileOutputStream replaces any earlier file at FILE. If it can't be opened, the catch
            // only prints the trace, so the user sees neither a dialog nor a toast.
            PdfWriter.getInstance(document, new FileOutputStream(FILE));
            document.open();

            addMetaData(document);
            addTitlePage(document, userObject, responseArr);

            document.close();

            AlertDialog.Builder builder = new AlertDialog.Builder(ReportExpensesActivity.this);
            builder.setTitle("Message");
            builder.setMessage("PDF created successfully at location " + FILE);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // iText allows to add metadata to the PDF which can be viewed in your Adobe
    // Reader
    // under File -> Properties
    private static void addMetaData(Document document) {
        // Sets the PDF's title, subject, keywords, author and creator properties; it is static
        // because it only touches the Document passed in.
        document.addTitle("Expenses - BizGrow Northwind Traders");
        document.addSubject("Expenses report");
        document.addKeywords("BizGrow, Expenses, Reports");
        document.addAuthor("BizGrow-Example Labs");
        document.addCreator("BizGrow-Example Labs");
    }

    /**
     * Builds one preface paragraph holding the centered title and address, the sheet title, the
     * officer's name and role, the date range, the totals line and the table, then adds it to the
     * document in a single call at the end. A failure partway through therefore adds nothing from
     * this method to the document.
     */
    private void addTitlePage(Document document, JSONObject userObject, JSONArray responseArr)
            throws DocumentException {

        try {
            Paragraph preface = new Paragraph();
            // We add one empty line
            addEmptyLine(preface, 1);
            // Lets write a big header
            Paragraph company = new Paragraph("NORTHWIND TRADERS", catFont);
            company.setAlignment(Element.ALIGN_CENTER);

            preface.add(company);
            addEmptyLine(preface, 1);
            Paragraph companyAddress = new Paragraph("PLOT NO. 12, EXAMPLE ROAD, SAMPLE CITY-000000", regFont);
            companyAddress.setAlignment(Element.ALIGN_CENTER);
            preface.add(companyAddress);

            Paragraph sheetTitle = new Paragraph("Travelling Expenses Sheet", smallBold);
            sheetTitle.setAlignment(Element.ALIGN_CENTER);
            preface.add(sheetTitle);

            // Name and role come from the session object; a missing firstName, lastName or role
            // key throws a JSONException into the catch below.
            Paragraph employeeName = new Paragraph("Name of Officer  : " + userObject.getString("firstName") + " " +
                    userObject.getString("lastName"), smallBold);
            employeeName.setAlignment(Element.ALIGN_LEFT);
            preface.add(employeeName);

            Paragraph designation = new Paragraph("Designation  : " + userObject.getJSONObject("role").getString("role"), smallBold);
            designation.setAlignment(Element.ALIGN_LEFT);
            preface.add(designation);

            Paragraph dates = new Paragraph(" Date : From : " + tvFromDate.getText().toString() + ", To  : " + tvToDate.getText().toString(), smallBold);
            dates.setAlignment(Element.ALIGN_LEFT);
            preface.add(dates);

            // Sums amount and approvedAmount over all rows. For example, amounts 150 and 250.5
            // give 400.5, which is printed through String.valueOf as a double.
            double totalExpense = 0, approvedAmount = 0;
            for (int i = 0; i < responseArr.length(); i++) {
                if (responseArr.getJSONObject(i).getString("amount") != "null") {
                    totalExpense = totalExpense + responseArr.getJSONObject(i).getDouble("amount");
                }

                if (responseArr.getJSONObject(i).getString("approvedAmount") != "null") {
                    approvedAmount = approvedAmount + responseArr.getJSONObject(i).getDouble("approvedAmount");
                }
            }

            Paragraph totals = new Paragraph("Total expense : " + String.valueOf(totalExpense) + " Approved amount : "
                    + String.valueOf(approvedAmount), smallBold);
            totals.setAlignment(Element.ALIGN_LEFT);
            preface.add(totals);

            // Two blank lines separate the totals from the table.
            addEmptyLine(preface, 2);

            // The table goes inside preface, so it reaches the document only with the final
            // document.add.
            createTable(preface, responseArr);

            document.add(preface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an 11-column table with one header row of centered titles, then one row per expense
     * whose 11 cells follow the header order, and appends it to preface.
     */
    private static void createTable(Paragraph preface, JSONArray responseArr)
            throws BadElementException {
        try {
            PdfPTable table = new PdfPTable(11);

            PdfPCell c1 = new PdfPCell(new Phrase("SR NO"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Date"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Expense Type"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Amount"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Mode of travel"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("From"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("To"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Places visited"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Approved Amount"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Status"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("Manager Status"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            // Marks the first row as a header, so iText repeats it at the top of each page the
            // table spans.
            table.setHeaderRows(1);

            for (int i = 0; i < responseArr.length(); i++) {
                // Serial numbers start at 1.
                table.addCell(String.valueOf(i + 1));
                table.addCell(responseArr.getJSONObject(i).getString("expenseDate"));
                table.addCell(responseArr.getJSONObject(i).getString("expenseType"));
                table.addCell(responseArr.getJSONObject(i).getString("amount"));

                if (responseArr.getJSONObject(i).getString("travelCharges") == "null") {
                    table.addCell("-");
                } else {
                    // Otherwise the Mode of travel column shows vehicalType from the nested
                    // travelCharges object.
                    table.addCell(responseArr.getJSONObject(i).getJSONObject("travelCharges").getString("vehicalType"));
                }
                if (responseArr.getJSONObject(i).getString("source") == "null") {
                    table.addCell("-");
                } else {
                    table.addCell(responseArr.getJSONObject(i).getString("source"));
                }

                if (responseArr.getJSONObject(i).getString("destination") == "null") {
                    table.addCell("-");
                } else {
                    table.addCell(responseArr.getJSONObject(i).getString("destination"));
                }

                if (responseArr.getJSONObject(i).getString("placesVisited") == "null") {
                    table.addCell("-");
                } else {
                    table.addCell(responseArr.getJSONObject(i).getString("placesVisited"));
                }

                if (responseArr.getJSONObject(i).getString("approvedAmount") == "null") {
                    table.addCell("-");
                } else {
                    table.addCell(responseArr.getJSONObject(i).getString("approvedAmount"));
                }

                if (responseArr.getJSONObject(i).getString("status") == "null") {
                    table.addCell("-");
                } else {
                    table.addCell(responseArr.getJSONObject(i).getString("status"));
                }
                if (responseArr.getJSONObject(i).getString("managerStatus") == "null") {
                    table.addCell("-");
                } else {
                    table.addCell(responseArr.getJSONObject(i).getString("managerStatus"));
                }


            }
            // An exception while filling rows skips this add, so the preface then gets no table at
            // all.
            preface.add(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one paragraph holding a single space for each requested line; zero or a negative count
     * adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }
}
