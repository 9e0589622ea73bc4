/*
 * Shows the businesses of the category chosen on the list screen, one row each, and records taps
 * on their contact actions. onCreate reads the selected Vendor from the static TabList.active,
 * colours the action bar with the agent's tint, filters that vendor's businesses by the region
 * saved in shared preferences, and appends a row built by addBusiness for each match. The email,
 * website, contact and call buttons call trackEvent before launching their intent. trackEvent
 * sends an analytics event and, once a cloud function succeeds, saves a tracking record readable
 * by no client.
 */
package com.lanbelor.agent.tooke.alex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorActivity extends Activity {

    private static final String TAG = "VendorActivity";

    private Spinner spinner;
    /**
     * Set by Vendor's name-text listener and never cleared in this file, so it holds the last
     * category chosen that way; addBusiness falls back to its icon when a business has no "icon"
     * key.
     */
    public static ParseObject RECENT_CATEGORY;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //load action bar
        getActionBar().setTitle(TabList.active.category.getString("name"));
        String tintColor = agentTintColor();
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tintColor)));
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setContentView(R.layout.item_vendor_activity);

        //load the selected value from sharedpreferences
        SharedPreferences prefs = getSharedPreferences("DIZ_PREFS", Context.MODE_PRIVATE);
        // A missing preference defaults to "All Regions", which turns off the region filter below.
        String selectedRegion = prefs.getString("selectedRegion", "All Regions");
        System.out.println("VendorActivity selectedRegion: " + selectedRegion);

        //create a list of views and display them
        LinearLayout list = (LinearLayout)findViewById(R.id.item_vendor_activity_list);
        //populate the list with businesses
        for(int i = 0; i < TabList.active.buisnesses.size(); i++){
            if(TabList.active.buisnesses.get(i) != null){
                final ParseObject thisBiz = TabList.active.buisnesses.get(i);
                //case 1.  default region is set to all regions.  Display all businesses.
                //case 2.  selected region is set to a particular region.  Only display businesses that are set to this region
                //load the region from the business
                List<String> regionList = thisBiz.getList("region");
                System.out.println("VendorActivity bizRegion: " + regionList);
                System.out.println(regionList.contains("All Regions"));
                // A business is shown when its region list contains the selected region exactly,
                // or when the selection is "All Regions". Example: the selection "North" shows a
                // business with ["South","North"] and hides one with ["South"].
                if(regionList.contains(selectedRegion) || selectedRegion.equals("All Regions")){
                    // Rows are inflated with the application context, but their button listeners
                    // still launch intents through this activity's startActivity.
                    list.addView(addBusiness(getApplication(), thisBiz));
                }
            }
        }
    }

    /**
     * The agent's tintColor as Color.parseColor takes it. TabContact uses it too.
     */
    static String agentTintColor() {
        // Black is used when the agent has no tintColor, or one that is empty or only whitespace.
        String tintColor = "#000000";
        if (MainActivity.agent.has("tintColor") && MainActivity.agent.getString("tintColor") != null && MainActivity.agent.getString("tintColor").trim().length() > 0) {
            tintColor = MainActivity.agent.getString("tintColor");
        }

        // A missing leading '#' is added, so a stored "ff8800" becomes "#ff8800", the form
        // Color.parseColor accepts.
        if (!tintColor.startsWith("#")) {
            tintColor = "#" + tintColor;
        }
        return tintColor;
    }

    /**
     * Save an analytics event for this business
     */
    private void trackEvent(final String eventName, final ParseObject business) {
        // Everything up to the cloud call runs synchronously and is covered by the catch below;
        // errors that come later arrive in the callback instead.
        try {
            Log.d("", "Starting trackEvent " +eventName+" " + business.toString());
            // A missing or blank name is reported as "unknown"; a non-blank name is reported
            // untrimmed.
            String businessName = "unknown";
            if (business.has("name") && business.getString("name").trim().length() > 0) {
                businessName = business.getString("name");
            }
            Map<String, String> dimensions = new HashMap<String, String>();
            dimensions.put("business", businessName);
            // Each event carries two dimensions, the business name and the agent's bundleID.
            dimensions.put("bundleIdentifier", MainActivity.agent.getString("bundleID"));

            ParseAnalytics.trackEventInBackground(eventName, dimensions);
            Log.d("", "trackEventInBackground done " +eventName + " "+ dimensions.toString());


            String bizId = business.getObjectId();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("bizId", bizId);

            // The cloud function runs in the background, off the UI thread. If it fails, the
            // TrackingEventObject below is never created or saved.
            ParseCloud.callFunctionInBackground("setBusinessPublic", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    if (e != null) {
                        System.out.println("Analytics exception: " + e.getMessage());
                        return;
                    }
                    //Create the tracking event
                    ParseObject trackingEvent = new ParseObject("TrackingEventObject");
                    trackingEvent.put("business", business);
                    trackingEvent.put("eventName", eventName);
                    trackingEvent.put("agent", MainActivity.agent);

                    // A new ParseACL with public read and write turned off and no user grants
                    // leaves the record accessible only to requests using the master key.
                    ParseACL defaultACL = new ParseACL();
                    defaultACL.setPublicReadAccess(false);
                    defaultACL.setPublicWriteAccess(false);
                    trackingEvent.setACL(defaultACL);

                    // Save the tracking event
                    trackingEvent.saveInBackground();
                    Log.d("", "saveInBackground done " +trackingEvent.toString());
                }
            });
        } catch (Exception e) {
            System.out.println("Analytics exception: " + e.getMessage());
        }
    }
    /**
     * Builds one business row: icon, name, company, address, info, and email, website, contact and
     * call buttons. Missing fields blank or hide their views rather than removing them.
     */
    private View addBusiness(Context context, final ParseObject business){

        Log.d(TAG, "addBusiness");
        View v = LayoutInflater.from(context).inflate(R.layout.item_vendor_buissnes,null);
        //tint color for the email, website and phone buttons
        String tintColor = agentTintColor();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inPurgeable lets the system discard the decoded pixels under memory pressure. The same
        // options are used for both icon sources below.
        options.inPurgeable = true;
        //try to load icon
        try{
            // The business's own icon takes precedence. Only a business with no "icon" key falls
            // back to RECENT_CATEGORY's icon. A business whose key holds a null file gets no image
            // set here.
            if(business.has("icon")){
                Log.d(TAG, "business has icon");
                ParseFile file = business.getParseFile("icon");
                if(file != null){
                    byte[] data = file.getData();
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    ((ImageView)v.findViewById(R.id.item_vendor_buissnes_pic)).setImageBitmap(bmp);
                }
            }else if(RECENT_CATEGORY != null && RECENT_CATEGORY.has("icon")){
                Log.d(TAG, "has icon");
                byte[] data = RECENT_CATEGORY.getParseFile("icon").getData();
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                ((ImageView)v.findViewById(R.id.item_vendor_buissnes_pic)).setImageBitmap(bmp);
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
        // Cleared when the company moves into the name slot, so the company line does not repeat
        // it.
        boolean showCompany = true;
        //try to load buissnes name
        if(business.has("name") && business.getString("name") != null && business.getString("name").trim().length() > 0){
            ((TextView)v.findViewById(R.id.item_vendor_buissnes_name)).setText(business.getString("name"));
        }else if(business.has("company") && business.getString("company").trim().length() > 0){
            //set company into the name "slot" and disable the company later
            ((TextView)v.findViewById(R.id.item_vendor_buissnes_name)).setText(business.getString("company"));
            // Example: with a blank name and company "Acme", the name view shows "Acme" and the
            // company line is hidden.
            showCompany = false;
        }

        //try to load buissnes company
        //show company if the value exists and wasn't pre-filed into name
        if(showCompany && business.has("company") && business.getString("company") != null && business.getString("company").trim().length() > 0){
            ((TextView)v.findViewById(R.id.item_vendor_buissnes_company)).setText(business.getString("company"));
        }else{
            TextView txtView = (TextView)v.findViewById(R.id.item_vendor_buissnes_company);
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            txtView.setVisibility(View.INVISIBLE);
        }

        //load address if possible
        if(business.has("address") && business.getString("address") != null && business.getString("address").trim().length() > 0){
            ((TextView)v.findViewById(R.id.item_vendor_address)).setText(business.getString("address"));
        }else{
            ((TextView)v.findViewById(R.id.item_vendor_address)).setText("");
        }

        //load the info, if it exists
        if(business.has("info") && business.getString("info") != null && business.getString("info").trim().length() > 0){
          ((TextView)v.findViewById(R.id.item_vendor_business_info_text)).setText(business.getString("info"));
        }else{
          ((TextView)v.findViewById(R.id.item_vendor_business_info_text)).setText("");
        }

        //load and make email clickable if possible
        if(business.has("email") && business.getString("email") != null && business.getString("email").trim().length() > 0){
            ImageView imgView = (ImageView) v.findViewById(R.id.item_vendor_business_email);
            imgView.setColorFilter(Color.parseColor(tintColor));
            // A tap records "emailBusiness" and opens a chooser of apps that handle
            // message/rfc822, the email MIME type, with the trimmed address as the recipient.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final android.view.View v) {
                    Log.d("", "Send email");
                    trackEvent("emailBusiness", business);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{business.getString("email").trim()});
                    startActivity(Intent.createChooser(intent, "Send Email"));
                }
            });
        } else{
            // With no usable email, both the icon and its label are hidden.
            ImageView imgView = (ImageView) v.findViewById(R.id.item_vendor_business_email);
            imgView.setVisibility(View.INVISIBLE);
            TextView txtView = (TextView) v.findViewById(R.id.item_vendor_business_email_text);
            txtView.setVisibility(View.INVISIBLE);
        }
        //create an intent for a website
        if(business.has("website") && business.getString("website") != null && !business.getString("website").trim().equals("") && business.getString("website").length() > 0){
            ImageView imgView = (ImageView) v.findViewById(R.id.item_vendor_business_web);
            imgView.setColorFilter(Color.parseColor(tintColor));


            // Captured for the anonymous listener, where this would refer to the listener; it
            // serves as the intent's source context.
            final Activity activity = this;
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final android.view.View v) {
                    Log.d(TAG, "Clicked website (url=" + business.getString("website"));
                    trackEvent("gotoBusinessWebsite", business);
                    Intent i = new Intent(activity, WebViewActivity.class );
                    // The URL is passed untrimmed to WebViewActivity under the "url" extra.
                    i.putExtra("url",business.getString("website"));
                    startActivity(i);
                }
            });
        } else{
            ImageView imgView = (ImageView) v.findViewById(R.id.item_vendor_business_web);
            imgView.setVisibility(View.INVISIBLE);
            TextView txtView = (TextView) v.findViewById(R.id.item_vendor_business_web_text);
            txtView.setVisibility(View.INVISIBLE);
        }
        //hide buttons if phone number doesn't exist
        if (!business.has("phoneNumber")){
            View button = v.findViewById(R.id.item_vendor_buissnes_call);
            button.setVisibility(View.INVISIBLE);
            button = v.findViewById(R.id.item_vendor_buissnes_call_text);
            button.setVisibility(View.INVISIBLE);
            button = v.findViewById(R.id.item_vendor_buissnes_add);
            button.setVisibility(View.INVISIBLE);
            button = v.findViewById(R.id.item_vendor_buissnes_add_text);
            button.setVisibility(View.INVISIBLE);
        }else if(business.has("phoneNumber") && business.getString("phoneNumber") != null && business.getString("phoneNumber").length() > 2){
            //will be added to contacts
            ((ImageButton) v.findViewById(R.id.item_vendor_buissnes_add)).setColorFilter(Color.parseColor(tintColor));
            ((ImageButton) v.findViewById(R.id.item_vendor_buissnes_add)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    trackEvent("addToContacts", business);

                    // Opens the system's insert-contact screen with fields filled in, so the user
                    // confirms before anything is saved.
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    // With call tracking on, trackingNumber replaces phoneNumber both here and in
                    // the dialer below; the length check above looks only at phoneNumber.
                    if (business.getBoolean("useCallTracking")) {
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, business.getString("trackingNumber").trim());
                    } else {
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, business.getString("phoneNumber").trim());
                    }

                    if (business.has("email") && business.getString("email") != null){
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, business.getString("email").trim());
                    }
                    // The name takes precedence, and the company is used only when the name is
                    // missing or null.
                    if (business.has("name") && business.getString("name") != null){
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, business.getString("name").trim());
                    }else if (business.has("company") && business.getString("company") != null){
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, business.getString("company").trim());
                    }

                    startActivity(intent);
                }
            });

            //will open the dialer
            ((ImageButton) v.findViewById(R.id.item_vendor_buissnes_call)).setColorFilter(Color.parseColor(tintColor));
            ((ImageButton) v.findViewById(R.id.item_vendor_buissnes_call)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Records "callBusiness", then opens the dialer with ACTION_DIAL, which fills
                    // in the number without placing the call.
                    trackEvent("callBusiness", business);
                    // use intent to dial
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    if (business.getBoolean("useCallTracking")) {
                        // Uri.encode escapes characters such as spaces, '#' and '+' so they
                        // survive inside the tel: URI.
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(business.getString("trackingNumber").trim())));
                    } else {
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(business.getString("phoneNumber").trim())));
                    }
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
            });
        } else{
            // Reached when phoneNumber is null or at most two characters long.
            View button = v.findViewById(R.id.item_vendor_buissnes_call);
            button.setVisibility(View.INVISIBLE);
            button = v.findViewById(R.id.item_vendor_buissnes_call_text);
            button.setVisibility(View.INVISIBLE);
            button = v.findViewById(R.id.item_vendor_buissnes_add);
            button.setVisibility(View.INVISIBLE);
            button = v.findViewById(R.id.item_vendor_buissnes_add_text);
            button.setVisibility(View.INVISIBLE);
        }
        return v;
    }
}
