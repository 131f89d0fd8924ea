/*
 * Drives the app's wallet screens under Robolectric: each test makes a fresh user with user(),
 * then steps through activities by opening whatever intent the previous activity started. Payout
 * modes are saved either through the screens (ViewWallet, AddAccountDetails, WalletActivity) or
 * directly with post("addbene"). Transfers likewise go through Money, TransactionActivity and
 * FinalActivity, or directly through post("transfer"). Backend answers arrive asynchronously, so
 * each check first waits with TestSupport.waitFor for a visibility or adapter change. The fields
 * email and code hold the current user for every helper, so user() must run before saveMode or
 * transferThroughBackend.
 */
package com.solrelix.multilevelearningapp;

import static com.solrelix.multilevelearningapp.TestSupport.context;
import static com.solrelix.multilevelearningapp.TestSupport.post;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.StringJoiner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wallet, its payout modes, a withdrawal and the history, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Set by user(); code doubles as the sign-in code and, prefixed, as the "baneid" sent to the
     * backend; a second user() call replaces both.
     */
    private String email, code;

    @Before
    public void setUp() {
        TestSupport.start();
    }

    @Test
    public void profileWalletShowsTheNetworkMoneyAndTheNoteWithNoMode() throws Exception {
        user(2);
        ViewWallet wallet = loaded(open(ViewWallet.class, fromProfile("Wallet")));
        // Two active referrals at ₹ 5 each give 2 × 5 = ₹ 10.0 of network money; the withdrawable
        // ₹ 0.35 is what the backend reports.
        assertEquals("₹ 10.0|₹ 0.35", texts(wallet, R.id.wallet_money, R.id.wallet_withdrawable));
        // With no mode saved: note shown (1), add button shown (1), first mode row hidden (0).
        assertEquals("110", shown(wallet, R.id.walletnote, R.id.adduserbtn, R.id.walletlayout1));
    }

    @Test
    public void threeSavedModesAreListedAndOneOpensMoney() throws Exception {
        user(2);
        String account = digits(), phone = digits(), upi = digits() + "@upi";
        // Unused fields are sent as "none"; the listed detail is the account for bank, the phone
        // for PayTm and the UPI id for UPI.
        saveMode("bank", digits(), account, "none");
        saveMode("paytm", phone, "none", "none");
        saveMode("upi", digits(), "none", upi);
        ViewWallet wallet = loaded(Robolectric.buildActivity(ViewWallet.class).setup().get());
        // Rows follow save order: bank in row 1, PayTm in row 2, UPI in row 3.
        assertEquals("Bank Transfer|" + account + "|PayTm|" + phone + "|UPI|" + upi, texts(wallet, R.id.wallet_mode1,
                R.id.wallet_detail1, R.id.wallet_mode2, R.id.wallet_detail2, R.id.wallet_mode3, R.id.wallet_detail3));
        // With three modes saved the add button is hidden.
        assertEquals("0", shown(wallet, R.id.adduserbtn));

        click(wallet, R.id.walletlayout3);
        // Money gets the withdrawable as the plain string "0.35", without the ₹ sign the wallet
        // shows.
        assertEquals("UPI|" + upi + "|0.35", extras(open(Money.class, wallet), "mode", "detail", "money"));
    }

    @Test
    public void aModeAddedFromTheWalletIsSavedAndListed() throws Exception {
        user(0);
        String phone = digits(), upi = digits() + "@upi";
        ViewWallet wallet = loaded(Robolectric.buildActivity(ViewWallet.class).setup().get());
        click(wallet, R.id.adduserbtn);
        AddAccountDetails form = open(AddAccountDetails.class, wallet);
        ((RadioGroup) form.findViewById(R.id.radiogroup)).check(R.id.rbupi);
        type(form, R.id.contact, phone);
        type(form, R.id.reddem_upi, upi);
        type(form, R.id.reddem_address, "1 Main Road");
        type(form, R.id.reddem_pin, "560001");
        click(form, R.id.redeem_btn);

        WalletActivity saving = open(WalletActivity.class, form);
        // The checked rbupi reaches WalletActivity as the lowercase mode "upi".
        assertEquals("upi|" + phone + "|" + upi + "|1 Main Road|560001", extras(saving, "mode", "contact", "upi", "address", "pin"));
        // Waiting for isFinishing lets WalletActivity save and start the next ViewWallet before
        // open reads its started intent.
        TestSupport.waitFor(saving::isFinishing);
        ViewWallet after = loaded(open(ViewWallet.class, saving));
        // After one saved mode, the add button's label changes to "Add another Mode".
        assertEquals("UPI|" + upi + "|Add another Mode", texts(after, R.id.wallet_mode1, R.id.wallet_detail1, R.id.adduserbtn));
    }

    @Test
    public void theFormShowsEachMethodsFieldsAndFlagsTheFirstEmptyOne() {
        AddAccountDetails form = Robolectric.buildActivity(AddAccountDetails.class).setup().get();
        click(form, R.id.redeem_btn);
        // No method is checked yet, so only a toast results.
        assertEquals("Please Select an payment method", ShadowToast.getTextOfLatestToast());

        // Account, IFSC, UPI, PayPal and bitcoin fields shown (1) or not (0), for PayPal, Paytm, UPI, bank.
        StringJoiner fields = new StringJoiner(" ");
        for (int method : new int[]{R.id.rbpaypal, R.id.rbpaytm, R.id.rbupi, R.id.rbbank}) {
            ((RadioGroup) form.findViewById(R.id.radiogroup)).check(method);
            fields.add(shown(form, R.id.account_layout, R.id.ifsc_layout, R.id.upi_layout, R.id.paypallayout, R.id.bitcoinlayout));
        }
        // For example, bank's "11000" means the account and IFSC fields are shown and the UPI,
        // PayPal and bitcoin ones are not.
        assertEquals("00011 00000 00100 11000", fields.toString());
        // Bank checks contact, account, IFSC, address and pin in this order; UPI checks the UPI id.
        for (int field : new int[]{R.id.contact, R.id.reddem_account, R.id.reddem_ifsc, R.id.reddem_address, R.id.reddem_pin}) {
            // The radio group is still on rbbank; each click flags only the first empty field, and
            // filling it moves the next click on to the following field.
            click(form, R.id.redeem_btn);
            assertEquals("Invalid Format", error(form, field));
            type(form, field, "12345");
        }
        ((RadioGroup) form.findViewById(R.id.radiogroup)).check(R.id.rbupi);
        click(form, R.id.redeem_btn);
        assertEquals("Invalid Format", error(form, R.id.reddem_upi));
        // Every failed check stopped before any activity was started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aRepeatedModeAnotherUsersAccountAndPaypalAreNotSaved() throws Exception {
        String account = digits();
        user(0);
        saveMode("bank", digits(), account, "none");
        // A second bank mode for the same user is refused even with a new account number.
        assertThat(refusal("bank", digits()), containsString("You have already registered"));
        user(0);
        // user() has signed in a second user, who offers the first user's account number.
        assertThat(refusal("bank", account), containsString("Credentials already exist"));
        // This second user has no saved mode, so this refusal comes from the mode itself.
        assertThat(refusal("paypal/bitcoin", "none"), containsString("This mode is not available yet"));
    }

    @Test
    public void aWithdrawalThroughASavedModeSucceeds() throws Exception {
        user(2);
        String account = digits();
        saveMode("bank", digits(), account, "none");
        ViewWallet wallet = loaded(Robolectric.buildActivity(ViewWallet.class).setup().get());
        click(wallet, R.id.walletlayout1);
        Money money = open(Money.class, wallet);
        // money_total shows the ₹ sign that the "money" extra lacks.
        assertEquals("Bank Transfer|" + account + "|₹ 0.35", texts(money, R.id.money_mode, R.id.money_detail, R.id.money_total));
        // 0.3 ≤ 0.35, so Money accepts it.
        type(money, R.id.money_amount, "0.3");
        click(money, R.id.money_next);

        TransactionActivity transaction = open(TransactionActivity.class, money);
        assertEquals("Bank Transfer|" + account + "|0.3", extras(transaction, "param1", "param2", "param3"));
        click(transaction, R.id.trans_execute);
        FinalActivity done = transferred(open(FinalActivity.class, transaction));
        assertEquals("Bank Transfer|0.3", extras(done, "mode", "amount"));
        assertEquals("Transaction Successful.!!", texts(done, R.id.finaltext));
        assertEquals(context().getColor(R.color.colorgreen), background(done));
        // The backend records the amount as the string "0.3".
        assertThat(post("transactions", "user_id", email), containsString("\"amount\":\"0.3\""));
    }

    @Test
    public void moneyFlagsAnEmptyNonNumericNonPositiveOrTooLargeAmount() {
        // Built from its own intent, so no user or backend is needed; the limit comes from the
        // "money" extra.
        Money money = Robolectric.buildActivity(Money.class, new Intent(context(), Money.class)
                .putExtra("mode", "UPI").putExtra("detail", "a@upi").putExtra("money", "0.35")).setup().get();
        // Cases: empty, not a number, not positive, and 0.36 > 0.35.
        for (String amount : new String[]{"", ".", "0", "0.36"}) {
            type(money, R.id.money_amount, amount);
            click(money, R.id.money_next);
            // error() gives "null" when no error is set, so any other text means the field was
            // flagged.
            assertNotEquals("error for '" + amount + "'", "null", error(money, R.id.money_amount));
        }
        assertNull(shadowOf(money).getNextStartedActivity());
    }

    @Test
    public void aTransferAboveTheWithdrawableASecondTheSameDayOrABadOneIsRefused() throws Exception {
        user(2);  // ₹ 0.35 withdrawable
        assertThat(texts(transfer("0.36"), R.id.finaltext), containsString("Your wallet does not have enough Money"));
        // After 0.1 succeeds, 0.25 of the balance remains, so the next 0.1 is refused by the daily
        // limit, not the balance.
        assertEquals("success", transferThroughBackend("0.1"));
        assertThat(texts(transfer("0.1"), R.id.finaltext), containsString("Your daily withdrawal limit is Full"));
        // transfer() skips Money's checks, so "0" reaches the backend.
        FinalActivity bad = transfer("0");
        assertThat(texts(bad, R.id.finaltext), containsString("Something went wrong"));
        assertEquals(context().getColor(R.color.colorred), background(bad));
    }

    @Test
    public void profileTransactionsListsTheRecordedTransfers() throws Exception {
        user(2);
        assertEquals("success", transferThroughBackend("0.2"));
        HistoryActivity history = open(HistoryActivity.class, fromProfile("Transactions"));
        ListView list = history.findViewById(R.id.historylistview);
        TestSupport.waitFor(() -> list.getAdapter() != null);

        // The user is new, so the one backend transfer is the only record.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        // The mode shows as lowercase "upi", as transferThroughBackend sends it; the date is today
        // in yyyy/MM/dd.
        assertEquals("Transaction Successful !!|upi|₹ 0.2|" + today,
                texts(row, R.id.history_title, R.id.history_mode, R.id.history_money, R.id.history_date));
        ImageView icon = row.findViewById(R.id.history_img);
        assertEquals(R.drawable.ic_verified_green, TestSupport.resourceOf(icon.getDrawable()));
    }

    /** Signs in a new user with this many active direct referrals (₹ 5 of network money each). */
    private void user(int activeReferrals) throws Exception {
        email = TestSupport.newEmail();
        code = TestSupport.register(email, "none", false);
        // Each referral names this user's email as referrer and passes true, which user()'s doc
        // counts as an active referral.
        for (int i = 0; i < activeReferrals; i++) TestSupport.register(TestSupport.newEmail(), email, true);
        TestSupport.signIn(email, code);
    }

    /** Unique digits for phones, accounts and UPI ids, which no two users may share. */
    private static String digits() {
        // Keeps at most the last ten digits, e.g. 123456789012345 % 10_000_000_000 = 6789012345;
        // leading zeros drop, so shorter values are possible.
        return String.valueOf(System.nanoTime() % 10_000_000_000L);
    }

    private static String token() throws Exception {
        // A fresh token is fetched for every saveMode and transferThroughBackend call.
        return new JSONObject(post("authorize")).getJSONObject("data").getString("token");
    }

    private void saveMode(String mode, String phone, String account, String upi) throws Exception {
        // Needs code from user(); any answer other than "success" fails the test.
        assertEquals("success", post("addbene", "key", token(), "baneid", "cashior_ahriman_" + code, "mode", mode,
                "phone", phone, "bankacc", account, "upi", upi));
    }

    private String transferThroughBackend(String amount) throws Exception {
        // Each call sends a new transferid from nanoTime; the raw answer goes back for the caller
        // to check.
        return post("transfer", "key", token(), "baneid", "cashior_ahriman_" + code, "amount", amount,
                "mode", "upi", "user_id", email, "transferid", "cashior" + System.nanoTime());
    }

    /** WalletActivity for a new mode of the signed-in user, refused: its notice. */
    private static String refusal(String mode, String account) {
        // The account goes under "accno"; the contact is a fresh digits() value.
        WalletActivity saving = Robolectric.buildActivity(WalletActivity.class, new Intent().putExtra("mode", mode)
                .putExtra("contact", digits()).putExtra("accno", account).putExtra("upi", "none")).setup().get();
        // walletactbtn becoming visible marks the backend's answer.
        TestSupport.waitFor(() -> saving.findViewById(R.id.walletactbtn).getVisibility() == View.VISIBLE);
        // A refused save starts no activity.
        assertNull(shadowOf(saving).getNextStartedActivity());
        return texts(saving, R.id.walletnotice);
    }

    private static FinalActivity transfer(String amount) {
        // Starts at FinalActivity, so Money's amount checks are skipped.
        return transferred(Robolectric.buildActivity(FinalActivity.class,
                new Intent().putExtra("mode", "UPI").putExtra("amount", amount)).setup().get());
    }

    /** FinalActivity once the backend has answered the transfer. */
    private static FinalActivity transferred(FinalActivity done) {
        TestSupport.waitFor(() -> done.findViewById(R.id.finalbtn).getVisibility() == View.VISIBLE);
        return done;
    }

    private static int background(FinalActivity done) {
        // Reads the background as a ColorDrawable, so the layout background must be a plain color.
        return ((ColorDrawable) done.findViewById(R.id.finallayout).getBackground()).getColor();
    }

    /** The wallet once the backend has answered. */
    private static ViewWallet loaded(ViewWallet wallet) {
        // The progress bar is set to GONE once the wallet has its data.
        TestSupport.waitFor(() -> wallet.findViewById(R.id.prgress_wallet).getVisibility() == View.GONE);
        return wallet;
    }

    /** The five pages, after a click on the Profile page's (page 4) button with this label. */
    private static Home_Activity fromProfile(String label) {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        // Runs posted main-looper work so the pages exist before page(home, 4) is read.
        shadowOf(Looper.getMainLooper()).idle();
        View button = TestSupport.withText(TestSupport.page(home, 4).getView(), label);
        assertNotNull(label, button);
        button.performClick();
        return home;
    }

    /** The activity that {@code from} started last, by its own intent. */
    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        // A new instance is built from that intent, so its extras reach the opened activity.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Clicks past the app's double-click guards. */
    private static void click(Activity activity, int id) {
        TestSupport.advanceClock();
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        // Clears any earlier error so error() sees only what the next click sets.
        field.setError(null);
    }

    private static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** 1 for each view shown, 0 for each not. */
    private static String shown(Activity activity, int... ids) {
        StringBuilder shown = new StringBuilder();
        // For example, visible, gone, visible gives "101"; INVISIBLE also counts as 0.
        for (int id : ids) shown.append(activity.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        return shown.toString();
    }

    private static String texts(Activity activity, int... ids) {
        // The decor view holds the whole window, so every view of the activity is searched.
        return texts(activity.getWindow().getDecorView(), ids);
    }

    private static String texts(View root, int... ids) {
        StringJoiner texts = new StringJoiner("|");
        for (int id : ids) texts.add(((TextView) root.findViewById(id)).getText());
        return texts.toString();
    }

    private static String extras(Activity activity, String... names) {
        StringJoiner extras = new StringJoiner("|");
        // A missing extra comes back null and is joined as "null".
        for (String name : names) extras.add(activity.getIntent().getStringExtra(name));
        return extras.toString();
    }
}
