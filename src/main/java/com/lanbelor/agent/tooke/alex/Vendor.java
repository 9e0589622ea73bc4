/*
 * Builds one row of a category list: a view with the category's icon and name, where the icon, the
 * name and an arrow can each be tapped. Each tap stores this Vendor in the static TabList.active
 * and then starts VendorActivity, which reads the category and business list back from that field,
 * so the assignment must come before startActivity. The business list is not read here; it is
 * carried so VendorActivity can read it.
 */
package com.lanbelor.agent.tooke.alex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.LinkedList;

public class Vendor extends FrameLayout{
    private static String TAG = "Vendor";
    Context context;

    public LinkedList<ParseObject> buisnesses;
    ParseObject category;
    /**
     * The row is built and attached during construction, so category must be non-null: createItem
     * and toString both read its name.
     */
    public Vendor(Context context, ParseObject category, LinkedList<ParseObject> buisnesses) {
        super(context);
        this.context = context;
        this.category = category;
        this.buisnesses = buisnesses;
        addView(createItem(context));
        Log.i("ItemTabsList", "New Vendor added:"+ toString());
    }
    private View createItem(final Context context){
        View v = LayoutInflater.from(context).inflate(R.layout.item_vendor,null);
        try{
            //load icon into view
            ParseFile file = category.getParseFile("icon");
            ImageView imgView = (ImageView)v.findViewById(R.id.item_tabs_list_pic);

            if(file != null)
            {
                // getData fetches the file's bytes synchronously, and a ParseException jumps to
                // the catch below, so the icon gets no click listener while the name and arrow are
                // still wired.
                byte[] data = file.getData();
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                imgView.setImageBitmap(bmp);
            }
            else
            {
                imgView.setImageResource(android.R.color.transparent);
            }

            final Vendor vendor = this;
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final android.view.View v) {
                    Log.d(TAG, "tapped bitmap icon");
                    TabList.active = vendor;
                    context.startActivity(new Intent(context, VendorActivity.class));
                }
            });
        }catch (ParseException e){
            e.printStackTrace();
        }

        //load category name into view
        TextView txtView = (TextView)v.findViewById(R.id.item_tabs_list_text);
        txtView.setText(category.getString("name"));
        final Vendor vendor = this;
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                Log.d(TAG, "tapped textview");
                TabList.active = vendor;
                // Of the three listeners, only this one also stores the category in
                // VendorActivity.RECENT_CATEGORY, which addBusiness uses as the fallback icon for
                // businesses that have none of their own.
                VendorActivity.RECENT_CATEGORY = category;
                context.startActivity(new Intent(context, VendorActivity.class));
            }
        });

        //load arrow into view
        Button btnView = (Button)v.findViewById(R.id.item_tabs_list_arrow);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                TabList.active = vendor;
                context.startActivity(new Intent(context, VendorActivity.class));
            }
        });

        return v;
    }

    /**
     * Used by the constructor's log line; the result is "category...." followed by the category
     * name.
     */
    public String toString(){
        return "category...." + category.getString("name");
    }
}
