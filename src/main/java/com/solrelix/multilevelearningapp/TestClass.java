/*
 * Fetches the referral-network figures for the user whose email is stored in the "userdataa"
 * preferences, starting as soon as an instance is constructed. At index 0, the reply's
 * server_response array holds an object with levelN and activeN strings for depths 1 to 8. At
 * index 1 it holds an array whose first element is the withdrawal total. load parses these into
 * root, a list of [level, active] pairs, weights the active counts through calculateNetwork,
 * rounds them with trun and saves everything back into "userdataa". The outcome is broadcast with
 * action "com.example.ACTION_SOMETHING" and extra dataToPass set to "Successful", "fail" for a
 * parse error or "failed" for a network error.
 */
package com.solrelix.multilevelearningapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestClass {
    private Context context;

    /**
     * The request is only queued here, so results reach callers through the broadcast rather than
     * through this object.
     */
    public TestClass(Context c){
        this.context = c;
        load();
    }

    private String test = "TEST";

    void load(){

        Connection.queue(context).add(new StringRequest(Request.Method.POST, Connection.logic, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // child and root are fields rebuilt on each response, so a later response replaces
                // the lists instead of appending to them.
                child=new ArrayList();
                root=new ArrayList();
                // A null response sends no broadcast at all.
                if(response!=null){
                    try{
                        JSONObject jsonObject=new JSONObject(response);
                        JSONArray jsonArray=jsonObject.optJSONArray("server_response");
                        JSONObject object=jsonArray.getJSONObject(0);
                        int level=0;
                        int totalmember=0;
                        int activemember=0;

                        child=new ArrayList();

                        // A depth adds to level and the totals only when its member count is not
                        // "0". For example, level1 "3" with active1 "2", level2 "4" with active2
                        // "1", and all deeper levels "0" give level 2, totalmember 7 and
                        // activemember 3.
                        if(!object.getString("level1").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level1"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active1"));
                            level++;
                        }
                        // The pair is added even for a zero depth, so root keeps one entry per
                        // depth in order, which calculateNetwork indexes 0 to 7.
                        child.add(object.getString("level1"));
                        child.add(object.getString("active1"));
                        root.add(child);
                        child=new ArrayList();

                        if(!object.getString("level2").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level2"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active2"));
                            level++;
                        }
                        child.add(object.getString("level2"));
                        child.add(object.getString("active2"));
                        root.add(child);
                        child=new ArrayList();

                        if(!object.getString("level3").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level3"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active3"));
                            level++;
                        }
                        child.add(object.getString("level3"));
                        child.add(object.getString("active3"));
                        root.add(child);
                        child=new ArrayList();

                        if(!object.getString("level4").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level4"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active4"));
                            level++;
                        }
                        child.add(object.getString("level4"));
                        child.add(object.getString("active4"));
                        root.add(child);
                        child=new ArrayList();

                        if(!object.getString("level5").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level5"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active5"));
                            level++;
                        }
                        child.add(object.getString("level5"));
                        child.add(object.getString("active5"));
                        root.add(child);
                        child=new ArrayList();

                        if(!object.getString("level6").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level6"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active6"));
                            level++;
                        }
                        child.add(object.getString("level6"));
                        child.add(object.getString("active6"));
                        root.add(child);
                        child=new ArrayList();

                        if(!object.getString("level7").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level7"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active7"));
                            level++;
                        }
                        child.add(object.getString("level7"));
                        child.add(object.getString("active7"));
                        root.add(child);
                        child=new ArrayList();

                        if(!object.getString("level8").equals("0")){
                            totalmember=totalmember+Integer.parseInt(""+object.getString("level8"));
                            activemember=activemember+Integer.parseInt(""+object.getString("active8"));
                            level++;
                        }
                        child.add(object.getString("level8"));
                        child.add(object.getString("active8"));
                        root.add(child);

                        double networkamount=calculateNetwork(root);
                        jsonArray=jsonArray.getJSONArray(1);
                        // The withdrawal total must be an integer string. A value such as "12.5"
                        // throws here, and because nothing has been written yet, the preferences
                        // keep their old values and "fail" is broadcast.
                        tran_amt=Integer.parseInt(jsonArray.get(0).toString());

                        SharedPreferences mSharedPreference=context.getSharedPreferences("userdataa", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=mSharedPreference.edit();
                        editor.putString("levelstatus", ""+level);
                        editor.putString("totalmember", ""+totalmember);
                        editor.putString("totalwithdrawal", ""+tran_amt);
                        // The weighted sum, floored to two decimals.
                        editor.putString("networkmoney", ""+trun(networkamount));
                        // A 12-hour clock with an AM/PM marker, formatted in the device's default
                        // locale.
                        editor.putString("lastupdatedhome", ""+new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(Calendar.getInstance().getTime()));
                        editor.putString("activemember", ""+activemember);
                        // 3.5% of the unrounded network amount; for example, 20 gives 0.7.
                        editor.putString("expectedpayablemoney", ""+trun((networkamount*3.5)/100));
                        editor.commit();
                        broadcastResult("Successful");

                    }catch (Exception e){
                        broadcastResult("fail");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                broadcastResult("failed");
            }
        })
        {
            @Override
            protected Map getParams() {
                Map map=new HashMap();
                // Sends "none" when no email has been saved yet.
                map.put("user_id", ""+getUserEmail());
                return map;
            }
        });

    }

    /**
     * An implicit broadcast keyed only by its action, so any receiver registered for that action
     * gets the result string.
     */
    private void broadcastResult(String result){

        Intent intent = new Intent();
        intent.setAction("com.example.ACTION_SOMETHING");
        intent.putExtra("dataToPass", result);
        this.context.sendBroadcast(intent);
    }

    String getDateTime(){
        return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(Calendar.getInstance().getTime());
    }

    String getUserEmail(){
        SharedPreferences sharedPreferences = context.getSharedPreferences( "userdataa",Context.MODE_PRIVATE);
        return sharedPreferences.getString("email", "none");
    }

    ArrayList child,root;
    double amount;
    int tran_amt;
    /**
     * Weights each depth's active count, not its member count: 5, 2.5, 1.25, 0.75, 0.5 and 0.25,
     * then 0.1 for both depths 7 and 8. With active1 2 and active2 4, the sum is 5×2 + 2.5×4 = 20.
     * root needs at least eight entries, each with the active count at index 1.
     */
    double calculateNetwork(ArrayList root){

        double ranksalary = 0;
        for (int i = 0; i <= 7; i++) {

            ArrayList test = (ArrayList) root.get(i);

            if (i == 0) {
                ranksalary += (5 * Double.parseDouble("" + test.get(1).toString()));
            }
            if (i == 1) {
                ranksalary += (2.5 * Double.parseDouble("" + test.get(1).toString()));
            }
            if (i == 2) {
                ranksalary += (1.25 * Double.parseDouble("" + test.get(1).toString()));
            }
            if (i == 3) {
                ranksalary += (0.75 * Double.parseDouble("" + test.get(1).toString()));
            }
            if (i == 4) {
                ranksalary += (0.5 * Double.parseDouble("" + test.get(1).toString()));
            }
            if (i == 5) {
                ranksalary += (0.25 * Double.parseDouble("" + test.get(1).toString()));
            }
            if (i == 6) {
                ranksalary += (0.1 * Double.parseDouble("" + test.get(1).toString()));
            }
            if (i == 7) {
                ranksalary += (0.1 * Double.parseDouble("" + test.get(1).toString()));
            }
        }
        return ranksalary;

    }

    /**
     * FLOOR rounds toward negative infinity at two places, so 1.239 becomes 1.23 and -1.231
     * becomes -1.24. Converting back through double drops trailing zeros, so 20 prints as "20.0",
     * not "20.00".
     */
    String trun(double d){
        return ""+BigDecimal.valueOf(d).setScale(2, RoundingMode.FLOOR).doubleValue();

    }
}
