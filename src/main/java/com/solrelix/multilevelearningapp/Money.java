/*
 * Validates one typed amount against the wallet balance before the transaction screen opens. The
 * three extras from the starting intent are shown read-only. The button click runs parsing, the
 * range check and the hand-off in that order. Any failure marks the field with an error, moves
 * focus to it and keeps the screen open.
 */
package com.solrelix.multilevelearningapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the amount to withdraw through the mode picked in ViewWallet, up to the withdrawable
 * money it hands on, and passes mode, detail and amount to TransactionActivity.
 */
public class Money extends AppCompatActivity {

    TextView mode, detail, total;
    EditText amount;
    Button next;
    String paymentMode, paymentDetail, money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        getSupportActionBar().hide();

        // All three extras must be present, and money must be numeric text because the click
        // handler parses it.
        paymentMode = getIntent().getExtras().getString("mode");
        paymentDetail = getIntent().getExtras().getString("detail");
        money = getIntent().getExtras().getString("money");

        mode = findViewById(R.id.money_mode);
        detail = findViewById(R.id.money_detail);
        total = findViewById(R.id.money_total);
        amount = findViewById(R.id.money_amount);
        next = findViewById(R.id.money_next);

        mode.setText(paymentMode);
        detail.setText(paymentDetail);
        total.setText("₹ " + money);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount_txt = amount.getText().toString().trim();
                double value;
                // Blank input and non-numeric text both fail to parse, and the message tells them
                // apart: "" gives "Enter an amount" and "12a" gives "Only numbers Allowed".
                try {
                    value = Double.parseDouble(amount_txt);
                } catch (Exception e) {
                    amount.setError(amount_txt.equals("") ? "Enter an amount" : "Only numbers Allowed");
                    amount.requestFocus();
                    return;
                }
                // The lower bound excludes zero and the upper bound includes the balance. With
                // money "50", "0" is invalid, "50" passes and "50.01" is rejected.
                if (value <= 0) {
                    amount.setError("Invalid amount");
                    amount.requestFocus();
                } else if (value > Double.parseDouble(money)) {
                    amount.setError("Your wallet does not have enough Money");
                    amount.requestFocus();
                } else {
                    Intent intent = new Intent(getApplicationContext(), TransactionActivity.class);
                    intent.putExtra("param1", paymentMode);
                    intent.putExtra("param2", paymentDetail);
                    // The trimmed text is passed on rather than the parsed double, so "25.50"
                    // arrives unchanged.
                    intent.putExtra("param3", amount_txt);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Acts like the system back, which finishes this screen without starting the next one.
     */
    public void back(View view) {
        super.onBackPressed();
    }
}
