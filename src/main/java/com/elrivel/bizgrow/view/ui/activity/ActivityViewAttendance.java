/*
 * Shows one user's attendance on a month calendar. onCreate reads the user's name and number from
 * the intent, requests attendance once, and marks each returned day with an event on the
 * CompactCalendarView. Scrolling to a month that has no events yet stores that month's first day
 * in a field and requests again; getAttendance builds the URL from that field. Tapping a day
 * reports "Present" when the day holds any event. Replies arrive on the main thread only after
 * onCreate has returned, which is why the first request can be queued before the calendar view is
 * looked up.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ActivityViewAttendance extends AppCompatActivity {
    CompactCalendarView  compactCalendar;
    /**
     * Builds the month label for the current default locale, so May 2019 becomes "May- 2019".
     */
    private SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMMM- yyyy", Locale.getDefault());
    String UserNum,UrlAttendance,fromDate;
    SimpleDateFormat fromDateFormat;
    /**
     * firstDayOfNewMonth is null until the first month scroll, and getAttendance falls back to the
     * current date while it is null; presentDate is scratch space for the reply loop.
     */
    Date presentDate,firstDayOfNewMonth;
    Event presentEvent;
    long millis;
    String MonthName;

    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_view_attendance);
            Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar2);
            String name = getIntent().getStringExtra("Name");
            // UserNum becomes a path segment of the attendance URL; when the extra is missing,
            // string concatenation writes the text "null" into the URL instead.
            UserNum = getIntent().getStringExtra("UserNum");
            myToolbar.setTitle(name);
            myToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Declared final so the scroll listener below can write the month label; nothing else
            // in this class sets its text.
            final TextView tvMonthName = (TextView) findViewById(R.id.tvMonthName);
            // This request is queued before compactCalendar is assigned, but its reply is handled
            // only after onCreate returns, so the field is set by the time events are added.
            if (CONSTANTS.haveNetworkConnection(this)) {
                getAttendance();
            }else{
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

            compactCalendar = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
            compactCalendar.setUseThreeLetterAbbreviation(true);
            compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
                @Override
                public void onDayClick(Date dateClicked) {
                    Context context = getApplicationContext();
                    // Each event on the calendar comes from one attendance record, so any event on
                    // the tapped day counts as present.
                    List<Event> events = compactCalendar.getEvents(dateClicked);
                    if (events.isEmpty()) {
                        Toast.makeText(context, "Date:" + dateClicked, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Present", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMonthScroll(Date firstDayOfNewMonth) {

                    tvMonthName.setText(dateFormatMonth.format(firstDayOfNewMonth));

                    // MonthName records the shown month for the log; getAttendance builds the URL
                    // from firstDayOfNewMonth.
                    MonthName = dateFormatMonth.format(firstDayOfNewMonth);

                    System.out.println("Dateeeeeeeeeeeee" + MonthName);

                    // The parameter shadows the field, so the qualified name is needed here;
                    // getAttendance reads the field to build its URL.
                    ActivityViewAttendance.this.firstDayOfNewMonth = firstDayOfNewMonth;
                    // A month that already shows events was fetched before; asking again would
                    // add each event twice.
                    if (compactCalendar.getEventsForMonth(firstDayOfNewMonth).isEmpty()) {
                        // A month whose reply held no records stays empty, so it is requested
                        // again every time the user scrolls back to it.
                        getAttendance();
                    }
                }
            });
        }catch (Exception e){
            // Any failure during setup, such as a missing view, is only logged and leaves the
            // screen partly set up.
            e.printStackTrace();
            System.out.println("Exception" + e);
        }
    }

    private void getAttendance(){
        System.out.println("Month" + MonthName);

        // The date segment is the shown month (today's date until the first scroll) written as
        // "Sun May 12 2019 11:11:56 GMT+0530 (India Standard Time)", percent-encoded (%20 for
        // each space).
        Date shown = firstDayOfNewMonth == null ? new Date() : firstDayOfNewMonth;
        UrlAttendance = CONSTANTS.URL_PRESENT + UserNum + "/" + new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss 'GMT'Z (zzzz)", Locale.ENGLISH).format(shown).replace(" ", "%20");

        CONSTANTS.printLog("calling attendance urll " + UrlAttendance);
        // The loading dialog is closed at the start of the success handler and also in the error
        // handler.
        CONSTANTS.showDialog(this, "Fetching data");
        StringRequest strRole = new StringRequest(Request.Method.GET, UrlAttendance,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Runs before parsing, so the dialog closes even when the reply is not
                            // valid JSON.
                            CONSTANTS.hideLoading();
                            JSONObject jsonResp = new JSONObject(response);
                            CONSTANTS.printLog("response role deatata " + response);
                            // Only status 200 reads the result array; any other status shows the
                            // server's message field, and an empty array adds nothing.
                            if (jsonResp.getInt("status") == 200) {
                                if (jsonResp.getJSONArray("result").length() > 0){
                                    for(int i=0;i<jsonResp.getJSONArray("result").length();i++) {


                                        fromDate = jsonResp.getJSONArray("result").getJSONObject(i).getString("fromDate");
                                        System.out.println("PresentDate:  " + fromDate);
                                        fromDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        // Each fromDate is read as yyyy-MM-dd in the default time
                                        // zone, so "2019-05-12" becomes local midnight of that
                                        // day, the instant the calendar marks. A date that fails
                                        // to parse throws; the entries after it are skipped, and
                                        // the events already added stay.
                                        presentDate = fromDateFormat.parse(fromDate);

                                        // Convert into milliseconds
                                        millis = presentDate.getTime();
                                        //Set event
                                        presentEvent = new Event(Color.BLUE, millis, "Jordan");
                                        compactCalendar.addEvent(presentEvent);

                                        System.out.println("DateinTimemileesec : " +  millis);
                                        
                                    }
                                }
                            } else {
                                Toast.makeText(ActivityViewAttendance.this, jsonResp.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        }catch (Exception e){
                            // JSON and parse errors are only logged, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                // A network or HTTP failure closes the dialog and shows the common error text.
                CONSTANTS.hideLoading();
                Toast.makeText(ActivityViewAttendance.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                // Every attendance request carries Basic authorization built from
                // CONSTANTS.authCodeBase64.
                params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // Sends no parameters: the user number and the date travel in the URL path.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The timeout comes from CONSTANTS.MAX_REQ_TIME, with Volley's default of one retry.
        strRole.setRetryPolicy(new DefaultRetryPolicy(
                CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strRole);


    }
}
