/*
 * Collects the user's payout details and hands them to WalletActivity. In onCreate the activity
 * loads a banner ad and binds its form views. It then installs two listeners that share the int
 * flag. The radio-group listener records the chosen payout method in flag and shows only the
 * matching input layouts. The submit listener reads every field, fills fields that the chosen
 * method does not use with "none", checks for empty input in a fixed order, and then passes all
 * values as Intent extras.
 */
package com.solrelix.multilevelearningapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColonyAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The form starts with the PayPal and Bitcoin layouts hidden, and nothing can be submitted until a
 * payout method is picked.
 */
public class AddAccountDetails extends AppCompatActivity {

    LinearLayout addprompt;
    /**
     * Payout method code set by the radio listener: 0 bank, 1 paytm, 2 upi, 3 paypal/bitcoin. The
     * starting value 4 means nothing has been chosen yet, and submit refuses with a toast.
     */
    int flag=4;
    TextInputLayout ifsc_layout,acc_layout,upi_layout,contact_layout,paypal_layout,bitcoin_layout;
    RadioGroup radioGroup;
    EditText bank_acc,ifsc_code,upi,address,pincode,contact,paypal,bitcoin;
    Button submit;
    String account_txt,ifsc_txt,upi_txt,address_txt,pincode_txt,paypal_txt,bitcoin_txt,contact_txt,mode;
    AdView adView;
    AdColonyAdView add;
    /**
     * Time of the last accepted submit tap in elapsedRealtime milliseconds. Starting at 0 means
     * the first tap passes unless the device booted under 2 seconds ago.
     */
    private long mLastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account_details);
        getSupportActionBar().hide();
        addprompt=findViewById(R.id.adddetailsprompt);
        // The Audience Network SDK is initialised before the AdView is built and loaded. The ad
        // goes into its own container so it sits apart from the form.
        AudienceNetworkAds.initialize(getApplicationContext());
        adView = new AdView(getApplicationContext(), "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer1 = findViewById(R.id.addmodeadView);
        adContainer1.addView(adView);
        adView.loadAd();
        // Every callback is empty, so whether the ad loads, fails or is clicked has no effect on
        // this screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        radioGroup=findViewById(R.id.radiogroup);
        ifsc_layout=findViewById(R.id.ifsc_layout);
        acc_layout=findViewById(R.id.account_layout);
        upi_layout=findViewById(R.id.upi_layout);
        contact_layout=findViewById(R.id.contactlayout);
        paypal_layout=findViewById(R.id.paypallayout);
        bitcoin_layout=findViewById(R.id.bitcoinlayout);
        paypal=findViewById(R.id.paypal);
        bitcoin=findViewById(R.id.bitcoin);
        contact=findViewById(R.id.contact);
        bank_acc=findViewById(R.id.reddem_account);
        ifsc_code=findViewById(R.id.reddem_ifsc);
        upi=findViewById(R.id.reddem_upi);
        address=findViewById(R.id.reddem_address);
        pincode=findViewById(R.id.reddem_pin);
        submit=findViewById(R.id.redeem_btn);
        // Hidden at start because only the paypal/bitcoin choice (flag 3) shows these two layouts.
        bitcoin_layout.setVisibility(View.GONE);
        paypal_layout.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The hint is cleared first so that an unmatched id leaves it blank. For example,
                // -1 from a cleared group matches no case, so the hint stays empty and flag and
                // layout visibility stay as they were.
                contact.setHint("");
                addprompt.setVisibility(View.VISIBLE);
                switch(checkedId){
                    case R.id.rbbank:
                        contact.setHint("Enter contact Number");
                        flag=0;
                        ifsc_layout.setVisibility(View.VISIBLE);
                        acc_layout.setVisibility(View.VISIBLE);
                        upi_layout.setVisibility(View.GONE);
                        bitcoin_layout.setVisibility(View.GONE);
                        paypal_layout.setVisibility(View.GONE);
                        break;
                    case R.id.rbpaytm:
                        contact.setHint("Enter Paytm contact");
                        // Paytm hides every method-specific layout, so only contact, address and
                        // pincode remain to be filled in.
                        flag=1;
                        ifsc_layout.setVisibility(View.GONE);
                        acc_layout.setVisibility(View.GONE);
                        upi_layout.setVisibility(View.GONE);
                        bitcoin_layout.setVisibility(View.GONE);
                        paypal_layout.setVisibility(View.GONE);
                        break;
                    case R.id.rbupi:
                        contact.setHint("Enter contact Number");
                        flag=2;
                        ifsc_layout.setVisibility(View.GONE);
                        acc_layout.setVisibility(View.GONE);
                        upi_layout.setVisibility(View.VISIBLE);
                        bitcoin_layout.setVisibility(View.GONE);
                        paypal_layout.setVisibility(View.GONE);
                        break;
                    case R.id.rbpaypal:
                        contact.setHint("Enter contact Number");
                        flag=3;
                        ifsc_layout.setVisibility(View.GONE);
                        acc_layout.setVisibility(View.GONE);
                        upi_layout.setVisibility(View.GONE);
                        // This choice shows both the Bitcoin and PayPal layouts, and their texts
                        // are later joined into one extra.
                        bitcoin_layout.setVisibility(View.VISIBLE);
                        paypal_layout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the last accepted one are ignored. For example, a tap at
                // 10000 then one at 11500 gives 1500 < 2000, so the second is dropped. The
                // timestamp is only updated on accepted taps.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Texts are read only after a method is chosen. The "none" values written just
                // below overwrite fields the method doesn't use, so those fields pass the
                // emptiness checks even though they are hidden and blank.
                if(flag!=4){
                    account_txt=bank_acc.getText().toString();
                    ifsc_txt=ifsc_code.getText().toString();
                    upi_txt=upi.getText().toString();
                    address_txt=address.getText().toString();
                    pincode_txt=pincode.getText().toString();
                    paypal_txt=paypal.getText().toString();
                    bitcoin_txt=bitcoin.getText().toString();
                    contact_txt=contact.getText().toString();
                    // Bank still reads account and IFSC from the form but needs no UPI, so upi_txt
                    // is filled with "none".
                    if(flag==0){
                        mode="bank";
                        upi_txt="none";
                    }
                    if(flag==1){
                        mode="paytm";
                        upi_txt="none";
                        ifsc_txt="none";
                        account_txt="none";
                    }
                    if(flag==2){
                        mode="upi";
                        ifsc_txt="none";
                        account_txt="none";
                    }
                    if(flag==3){
                        mode="paypal/bitcoin";
                        upi_txt="none";
                        ifsc_txt="none";
                        account_txt="none";
                    }
                    Validations val=new Validations();
                    // Each field must be non-empty, and the checks run in this order: contact,
                    // account, ifsc, upi, address, pincode. Only the first empty field gets the
                    // error and focus. Content is not otherwise checked, and the PayPal and
                    // Bitcoin texts are never checked.
                    if(!contact_txt.equals("")){
                        if(!account_txt.equals("")){
                            if(!ifsc_txt.equals("")){
                                if(!upi_txt.equals("")){
                                    if(!address_txt.equals("")){
                                        if(!pincode_txt.equals("")){
                                            // Reached only when all six checked values are
                                            // non-empty. Unused ones carry "none" rather than
                                            // blanks.
                                            Intent intent=new Intent(getApplicationContext(),WalletActivity.class);
                                            intent.putExtra("contact",contact_txt);
                                            intent.putExtra("accno",account_txt);
                                            intent.putExtra("upi",upi_txt);
                                            intent.putExtra("ifsc",ifsc_txt);
                                            intent.putExtra("address",address_txt);
                                            intent.putExtra("pin",pincode_txt);
                                            intent.putExtra("paypal",paypal_txt+"/"+bitcoin_txt);
                                            intent.putExtra("mode",mode);
                                            startActivity(intent);
                                            // Finishing removes this form from the back stack, so
                                            // backing out of WalletActivity skips it.
                                            finish();
                                        }else {
                                            pincode.setError("Invalid Format");
                                            pincode.requestFocus();
                                        }
                                    }else {
                                        address.setError("Invalid Format");
                                        address.requestFocus();
                                    }
                                }else {
                                    upi.setError("Invalid Format");
                                    upi.requestFocus();
                                }
                            }else {
                                ifsc_code.setError("Invalid Format");
                                ifsc_code.requestFocus();
                            }
                        }else {
                            bank_acc.setError("Invalid Format");
                            bank_acc.requestFocus();
                        }
                    }else {
                        contact.setError("Invalid Format");
                        contact.requestFocus();
                    }
                }else
                    Toast.makeText(AddAccountDetails.this, "Please Select an payment method", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler. It calls the superclass back handling
     * directly.
     */
    public void back(View v){
        super.onBackPressed();
    }
}
