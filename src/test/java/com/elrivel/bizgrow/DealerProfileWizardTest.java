/*
 * Drives the dealer profile wizard under Robolectric as a sales manager: the update form, then
 * DealerOtherDetails steps for branches, firm details and products handled, then ID proof upload,
 * with each screen started by the one before it. Field checks go through errorOn, which clicks a
 * button and returns the error left on an EditText; the district and taluka checks and the failure
 * checks read toasts through latestToast. Results are verified in the server's lead row and again
 * by reopening the dealer from the list. Other tests open single steps directly, make server paths
 * fail to check error handling, and check that changing the district clears the taluka.
 */
package com.elrivel.bizgrow;

import static com.elrivel.bizgrow.DealersTest.home;
import static com.elrivel.bizgrow.DealersTest.loadAllPages;
import static com.elrivel.bizgrow.DealersTest.openDetails;
import static com.elrivel.bizgrow.DealersTest.row;
import static com.elrivel.bizgrow.DealersTest.waitForImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.DealerDetailsActivity;
import com.elrivel.bizgrow.view.ui.activity.DealerIDProofActivity;
import com.elrivel.bizgrow.view.ui.activity.DealerOtherDetails;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.UpdateDealerProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A sales manager updates a dealer through the wizard and uploads its ID proofs. */
@RunWith(RobolectricTestRunner.class)
public class DealerProfileWizardTest extends ServerSupport {

    /** Clicks Next (or another button) and returns the error it put on the field. */
    private static CharSequence errorOn(Activity a, int button, int field) {
        // A null result means the click left no error on that field.
        a.findViewById(button).performClick();
        return ((EditText) a.findViewById(field)).getError();
    }

    @Test
    public void managerUpdatesDealerThroughEveryWizardStep() throws Exception {
        // Home opens on tab 4, the manager's dealer list, and the dealer is found by firm name
        // once all pages have loaded.
        HomeActivity home = home(this, "manager@bizgrow.test", 4);
        DealerDetailsActivity details = openDetails(home, row(loadAllPages(home), "Pune Agri Mart"));
        details.findViewById(R.id.tvUpdateDealer).performClick();
        // Opening the update form must leave CURRENT_TAB at 4.
        assertEquals(4, CONSTANTS.CURRENT_TAB);
        UpdateDealerProfileActivity update = open(details, UpdateDealerProfileActivity.class);
        assertEquals("Pune Agri Mart", ((EditText) update.findViewById(R.id.etFirmName)).getText().toString());
        // The mobile number is not editable on update.
        assertFalse(update.findViewById(R.id.etMobile).isEnabled());
        assertEquals("Haveli", ((TextView) update.findViewById(R.id.tvTaluka)).getText().toString());

        // A single space fails as a missing email, so blank input counts as empty; text without @
        // and a domain fails as invalid.
        type(update, R.id.etEmail, " ");
        assertEquals("Please enter email id", errorOn(update, R.id.btnNext, R.id.etEmail));
        type(update, R.id.etEmail, "pune.agri");
        assertEquals("Please enter valid email id", errorOn(update, R.id.btnNext, R.id.etEmail));
        type(update, R.id.etEmail, "puneagri@dealers.test");
        type(update, R.id.etGSTNo, "27PUNEA0409F1Z5");
        type(update, R.id.etSecBank, "Bank of Maharashtra");
        update.findViewById(R.id.btnNext).performClick();

        // Step 1: branches, with every check on the way.
        DealerOtherDetails branch = open(update, DealerOtherDetails.class);
        // The window title names which kind of step this DealerOtherDetails instance shows.
        assertEquals("Details of Branch Offices/Godowns of Firm", branch.getTitle().toString());
        // Fields are checked in screen order: office, area and address by field error, then
        // district and taluka by toast, each error appearing only once the earlier fields are
        // filled.
        assertEquals("Please enter office name", errorOn(branch, R.id.btnNext, R.id.etDBOffice));
        type(branch, R.id.etDBOffice, "Nashik depot");
        assertEquals("Please enter area covered", errorOn(branch, R.id.btnNext, R.id.etDBAreaCovered));
        type(branch, R.id.etDBAreaCovered, "Niphad, Sinnar");
        assertEquals("Please enter address", errorOn(branch, R.id.btnNext, R.id.etDBAddress));
        type(branch, R.id.etDBAddress, "Station Road");
        branch.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select district", latestToast());
        // A new state pick clears the district, as the location test below shows, so the state is
        // picked first.
        pick(branch, R.id.tvState, "Maharashtra");
        pick(branch, R.id.tvDistrict, "Nashik");
        branch.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select taluka", latestToast());
        pick(branch, R.id.tvTaluka, "Niphad");
        // Add More keeps this branch and opens a fresh branch step; skipping that one finishes it
        // and moves on to firm details.
        branch.findViewById(R.id.btnAddMore).performClick();
        DealerOtherDetails moreBranches = open(branch, DealerOtherDetails.class);
        moreBranches.findViewById(R.id.tvSkip).performClick();
        assertTrue(moreBranches.isFinishing());

        // Step 2: firm details; back asks before leaving.
        DealerOtherDetails firm = open(moreBranches, DealerOtherDetails.class);
        assertEquals("Dealer firm details", firm.getTitle().toString());
        // Back on this step asks before leaving, and the negative button keeps the step open;
        // idling the main looper lets the dismissal run before isShowing is read.
        firm.onBackPressed();
        AlertDialog abort = (AlertDialog) ShadowDialog.getLatestDialog();
        abort.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(abort.isShowing());
        assertFalse(firm.isFinishing());
        assertEquals("Please enter name of partner", errorOn(firm, R.id.btnNext, R.id.etFDNameOfPartner));
        type(firm, R.id.etFDNameOfPartner, "Kavita Kale");
        assertEquals("Please enter qualification", errorOn(firm, R.id.btnNext, R.id.etFDQualification));
        type(firm, R.id.etFDQualification, "MBA");
        firm.findViewById(R.id.btnNext).performClick();

        // Step 3: products handled, two of them, then submit.
        DealerOtherDetails products = open(firm, DealerOtherDetails.class);
        // On the last step the buttons read SUBMIT and SKIP & SUBMIT, and Add More validates the
        // fields just as Next does.
        assertEquals("SUBMIT", ((Button) products.findViewById(R.id.btnNext)).getText().toString());
        assertEquals("SKIP & SUBMIT", ((TextView) products.findViewById(R.id.tvSkip)).getText().toString());
        assertEquals("Please enter product", errorOn(products, R.id.btnAddMore, R.id.etPHProduct));
        type(products, R.id.etPHProduct, "Drip laterals");
        assertEquals("Please enter manufacturer", errorOn(products, R.id.btnAddMore, R.id.etPHManufacturer));
        type(products, R.id.etPHManufacturer, "Netafim");
        assertEquals("Please enter area", errorOn(products, R.id.btnAddMore, R.id.etPHArea));
        type(products, R.id.etPHArea, "Pune");
        assertEquals("Please enter turnover", errorOn(products, R.id.btnAddMore, R.id.etPHTurnover));
        type(products, R.id.etPHTurnover, "10 lakh");
        // Add More keeps the first product and opens a second products step; submitting there
        // sends both, as the two stored entries below show.
        products.findViewById(R.id.btnAddMore).performClick();
        DealerOtherDetails moreProducts = open(products, DealerOtherDetails.class);
        type(moreProducts, R.id.etPHProduct, "Filters");
        type(moreProducts, R.id.etPHManufacturer, "Jain");
        type(moreProducts, R.id.etPHArea, "Baramati");
        type(moreProducts, R.id.etPHTurnover, "4 lakh");
        moreProducts.findViewById(R.id.btnNext).performClick();
        // The step finishes once the update request returns and starts the ID proof screen with
        // the form, whose leadId is 409, this dealer's lead.
        waitFor("profile update", moreProducts::isFinishing);
        Intent proofs = shadowOf(moreProducts).getNextStartedActivity();
        assertEquals(DealerIDProofActivity.class.getName(), proofs.getComponent().getClassName());
        assertEquals(409, new JSONObject(proofs.getStringExtra("dealer_filled_form")).getInt("leadId"));

        // The stored lead has one branch, since the skipped extra branch step added none, and two
        // products, one from each products step.
        synchronized (server.db) {
            JSONObject lead = server.db.find("leads", "leadId", 409);
            assertEquals("puneagri@dealers.test", lead.getString("email"));
            assertEquals("Bank of Maharashtra", lead.getString("bankName"));
            assertEquals(1, lead.getJSONArray("dealerBraches").length());
            assertEquals(2, lead.getJSONArray("dealerProductHandle").length());
            assertEquals("Kavita Kale", lead.getJSONArray("firmDetails").getJSONObject(0).getString("nameOfPartner"));
        }

        // The first step's screen is still below; its back offers Home.
        branch.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(branch.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(branch).getNextStartedActivity().getComponent().getClassName());

        // The list's dealer now carries what the wizard sent.
        HomeActivity again = home(this, "manager@bizgrow.test", 4);
        // Reopening the list loads the dealer again, so the GST number, district and taluka shown
        // come from the stored update.
        DealerDetailsActivity updated = openDetails(again, row(loadAllPages(again), "Pune Agri Mart"));
        assertEquals("GST no. : 27PUNEA0409F1Z5", text(updated.getWindow().getDecorView(), R.id.tvGST));
        updated.findViewById(R.id.tvDealerBraches).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View branchRow = ((ListView) sheet.findViewById(R.id.lvDealerDetails)).getAdapter().getView(0, null, null);
        assertEquals("District : Nashik Taluka : Niphad", text(branchRow, R.id.tvTqDis));
        updated.findViewById(R.id.tvProductHandle).performClick();
        // The count is read from the sheet dialog fetched before this click, so this passes only
        // if the products sheet reuses that same dialog.
        assertEquals(2, ((ListView) sheet.findViewById(R.id.lvDealerDetails)).getAdapter().getCount());
    }

    /** A wizard step opened straight with a form as handed on. */
    private static DealerOtherDetails step(String type, String form) {
        // The step type constant and the form JSON are passed as the previous screen would hand
        // them on, skipping the earlier screens.
        Intent i = new Intent(app(), DealerOtherDetails.class).putExtra("type", type).putExtra("dealer_filled_form", form);
        return Robolectric.buildActivity(DealerOtherDetails.class, i).setup().get();
    }

    private static UpdateDealerProfileActivity updateForm() {
        // lead_data here holds nothing but leadId 407.
        Intent i = new Intent(app(), UpdateDealerProfileActivity.class).putExtra("lead_data", "{\"leadId\":407}");
        return Robolectric.buildActivity(UpdateDealerProfileActivity.class, i).setup().get();
    }

    @Test
    public void failedLocationListHidesTheLoadingDialog() throws Exception {
        loginAs("manager@bizgrow.test");
        // With location/ in server.failing, the branch step's location load fails; the error toast
        // must appear and the loading dialog must be closed afterwards.
        server.failing.add("location/");
        step(CONSTANTS.ADD_DEALER_BRANCHES, "{\"leadId\":407}");
        waitFor("the error toast", () -> CONSTANTS.COMMON_EXCEPTION_MSG.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The toast record is cleared so the next wait cannot pass on the branch step's toast.
        ShadowToast.reset();
        updateForm();
        waitFor("the error toast", () -> CONSTANTS.COMMON_EXCEPTION_MSG.equals(latestToast()));
        settle();
        // Every dialog shown during the test must be closed, not only the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void updateHandsOnOwnerStatusAndSourceButNoStaleTaluka() throws Exception {
        loginAs("manager@bizgrow.test");
        UpdateDealerProfileActivity update = updateForm();
        type(update, R.id.etEmail, "godavari@dealers.test");
        type(update, R.id.etOwnerName, "Suresh Gaikwad");
        pick(update, R.id.tvLeadStatus, "Warm");
        pick(update, R.id.tvLeadSource, "WEBSITE");
        pick(update, R.id.tvState, "Maharashtra");
        pick(update, R.id.tvDistrict, "Nashik");
        pick(update, R.id.tvTaluka, "Niphad");
        // Changing the district after a taluka was picked resets the taluka label, and the form
        // handed on leaves out talukaId instead of carrying the old one.
        pick(update, R.id.tvDistrict, "Pune");
        assertEquals("Select taluka", text(update, R.id.tvTaluka));
        update.findViewById(R.id.btnNext).performClick();
        JSONObject form = new JSONObject(next(update, DealerOtherDetails.class).getStringExtra("dealer_filled_form"));
        assertEquals("Suresh Gaikwad", form.getString("ownerName"));
        assertEquals("Warm", form.getString("status"));
        assertEquals("WEBSITE", form.getString("leadSource"));
        assertFalse(form.has("talukaId"));
    }

    @Test
    public void newLocationPickNeedsNewTalukaAndRetriedSubmitAddsProductOnce() throws Exception {
        loginAs("manager@bizgrow.test");
        DealerOtherDetails branch = step(CONSTANTS.ADD_DEALER_BRANCHES, "{\"leadId\":407}");
        type(branch, R.id.etDBOffice, "Depot");
        type(branch, R.id.etDBAreaCovered, "Niphad");
        type(branch, R.id.etDBAddress, "Station Road");
        pick(branch, R.id.tvState, "Maharashtra");
        pick(branch, R.id.tvDistrict, "Nashik");
        pick(branch, R.id.tvTaluka, "Niphad");
        // Changing the district drops the taluka, so Next asks for it again; picking the state
        // again drops the district as well.
        pick(branch, R.id.tvDistrict, "Pune");
        branch.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select taluka", latestToast());
        pick(branch, R.id.tvState, "Maharashtra");
        branch.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select district", latestToast());

        DealerOtherDetails products = step(CONSTANTS.ADD_DEALER_PRODUCTS, "{\"leadId\":407}");
        type(products, R.id.etPHProduct, "Valves");
        type(products, R.id.etPHManufacturer, "Jain");
        type(products, R.id.etPHArea, "Sinnar");
        type(products, R.id.etPHTurnover, "2 lakh");
        // The first submit fails on the server; the retry must send the product once, so the
        // failed attempt leaves no duplicate entry in the form.
        server.failing.add("dealer/update-profile");
        products.findViewById(R.id.btnNext).performClick();
        waitFor("the failed submit", () -> CONSTANTS.COMMON_EXCEPTION_MSG.equals(latestToast()));
        // With the failures cleared, the retry can succeed.
        server.failing.clear();
        products.findViewById(R.id.btnNext).performClick();
        waitFor("the submit", products::isFinishing);
        JSONObject sent = new JSONObject(next(products, DealerIDProofActivity.class).getStringExtra("dealer_filled_form"));
        assertEquals(1, sent.getJSONArray("dealerProductHandle").length());
    }

    private static void pickImage(DealerIDProofActivity proofs, int link, Uri image, byte[] bytes) {
        // The link must ask for an image through ACTION_GET_CONTENT, started for a result.
        proofs.findViewById(link).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(proofs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The bytes are registered under the URI in the shadow content resolver so the activity
        // can open the picked image; the result then hands back that URI as if the user had chosen
        // it.
        shadowOf(proofs.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));
        shadowOf(proofs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void managerUploadsBothIdProofsAndSeesThemInDetails() throws Exception {
        // A real PNG from the app's resources stands in for the picked image, so the upload
        // carries real image bytes.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/se_logo.png"));
        HomeActivity home = home(this, "manager@bizgrow.test", 4);
        DealerDetailsActivity details = openDetails(home, row(loadAllPages(home), "Nashik Drip House"));
        // Before any upload the dealer has no Aadhaar image, so its view is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.ivAadharCard).getVisibility());
        details.findViewById(R.id.tvUpdateProofs).performClick();
        DealerIDProofActivity proofs = open(details, DealerIDProofActivity.class);

        // Upload with no image picked is refused with a toast.
        proofs.findViewById(R.id.btnUpload).performClick();
        assertEquals("Please select an ID proof image", latestToast());
        pickImage(proofs, R.id.tvSelectAadhar, Uri.parse("content://media/external/images/media/aadhar.png"), png);
        pickImage(proofs, R.id.tvSelectPan, Uri.parse("content://media/external/images/media/pan.png"), png);
        proofs.findViewById(R.id.btnUpload).performClick();
        // The screen finishes once both uploads are done, then a success toast shows and Home is
        // started.
        waitFor("both uploads", proofs::isFinishing);
        assertEquals("ID proof uploaded successfully", latestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(proofs).getNextStartedActivity().getComponent().getClassName());

        synchronized (server.db) {
            // The lead's photo fields name stored files; the PAN file's data must equal the PNG
            // encoded as base64 without line breaks, so the bytes arrived unchanged.
            JSONObject lead = server.db.find("leads", "leadId", 406);
            JSONObject file = server.db.find("files", "name", lead.getString("panPhoto"));
            assertNotNull(server.db.find("files", "name", lead.getString("aadharPhoto")));
            assertEquals(android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP), file.getString("data"));
        }

        // Reopened details must load both images into their views.
        HomeActivity again = home(this, "manager@bizgrow.test", 4);
        DealerDetailsActivity shown = openDetails(again, row(loadAllPages(again), "Nashik Drip House"));
        waitForImage("Aadhaar image", shown.findViewById(R.id.ivAadharCard));
        waitForImage("PAN image", shown.findViewById(R.id.ivPanCard));
    }
}
