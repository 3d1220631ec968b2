/*
 * Robolectric checks of the beneficiary list against a running Backend. Before each test, the
 * sender's reply is stored with one extra beneficiary (Id 999) that the server does not hold, so
 * the list starts with three rows: Asha Verma (101), Mohan Das (102) and Gone Away. Delete and
 * verify go through a Yes confirmation and a server request, and each test waits for the resulting
 * message. Deleting row 0 refreshes the list from the server's new reply, which drops the extra
 * row as well.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeneficiariesTest {
    private Backend backend;
    private Beneficiaries activity;

    @Before
    public void open() throws Exception {
        // A new backend for each test, stopped in @After, so no state carries over between tests.
        backend = Backend.start();
        // the sender search's reply, and a beneficiary that the server no longer holds
        TestApp.signIn("yes", "yes", "yes", "yes").edit().putString("data", backend.senderReply(TestApp.SENDER)
                .replace("</data>", "<Beneficiary><Id>999</Id><Name>Gone Away</Name><Bank>Axis Bank</Bank><IFSC>UTIB0000001</IFSC>"
                        + "<AccountNo>9990001</AccountNo><BankId>3</BankId><Mobile>" + TestApp.SENDER + "</Mobile></Beneficiary></data>")).commit();
        // Built after "data" is written, because getsearch reads it in onCreate.
        activity = Robolectric.buildActivity(Beneficiaries.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Asks the adapter for a fresh row view on each call, so a click on it goes to that view's own
     * listeners.
     */
    private View row(int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        return grid.getAdapter().getView(position, null, grid);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // taps a row's button and answers Yes
    private String confirm(int position, int button) throws Exception {
        row(position).findViewById(button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.message() != null);
        return TestApp.message();
    }

    private int count() {
        return ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount();
    }

    @Test
    public void listsTheSendersBeneficiaries() {
        // The server's two beneficiaries plus the appended one give 3 rows.
        assertEquals(3, count());
        View row = row(0);
        assertEquals("Asha Verma", text(row, R.id.tvAccountName));
        assertEquals("State Bank of India", text(row, R.id.tvBank));
        assertEquals("SBIN0001234", text(row, R.id.tvIFSC));
        assertEquals("30012345678", text(row, R.id.tvAccountNo));
        assertEquals("Mohan Das", text(row(1), R.id.tvAccountName));

        GridViewAdapter8 adapter = (GridViewAdapter8) ((GridView) activity.findViewById(R.id.gridView)).getAdapter();
        // setGridData replaces the whole list, so the count drops to 1 and Mohan Das moves to
        // position 0.
        adapter.setGridData(new ArrayList<GridItem8>(Collections.singletonList(adapter.getItem(1))));
        assertEquals(1, count());
        assertEquals("Mohan Das", text(row(0), R.id.tvAccountName));
    }

    @Test
    public void transferOpensTransferMoneyForThatBeneficiary() {
        // Robolectric only records the started intent, so the test builds TransferMoney from that
        // intent itself.
        row(1).findViewById(R.id.bttnTransfer).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferMoney.class.getName(), intent.getComponent().getClassName());
        TransferMoney transfer = Robolectric.buildActivity(TransferMoney.class, intent).setup().get();
        assertEquals("Mohan Das", ((TextView) transfer.findViewById(R.id.tvName)).getText().toString());
        assertEquals("50100012345678", ((TextView) transfer.findViewById(R.id.tvAccountNo)).getText().toString());
        assertEquals("HDFC Bank", ((TextView) transfer.findViewById(R.id.tvBank)).getText().toString());
        assertEquals("HDFC0000456", ((TextView) transfer.findViewById(R.id.tvIFSC)).getText().toString());
    }

    @Test
    public void deleteRefreshesTheListOrSaysWhyNot() throws Exception {
        // Row 2 is Id 999, which the server does not know, so nothing changes and all 3 rows stay.
        assertEquals("Beneficiary not found", confirm(2, R.id.bttnDelete));
        assertEquals(3, count());

        // The server deletes 101, and the list is rebuilt from its reply, which holds only 102.
        // That gives 1 row, not 2, because the appended row is gone as well.
        assertEquals("Beneficiary deleted", confirm(0, R.id.bttnDelete));
        assertEquals(1, count());
        assertEquals("Mohan Das", text(row(0), R.id.tvAccountName));
        // The stored "data" is replaced by the new reply, so it still has 102 but no longer 101.
        String data = activity.SharedPrefs.getString("data", "");
        assertTrue(data.contains("<Id>102</Id>"));
        assertFalse(data.contains("<Id>101</Id>"));
    }

    @Test
    public void verifyNamesTheAccountHolder() throws Exception {
        assertEquals("Account verified. Account holder: Asha Verma", confirm(0, R.id.bttnValidate));

        // With the backend stopped, the request fails to connect, WebService passes null, and
        // onError runs.
        backend.stop(); // the next verify meets a network error
        row(0).findViewById(R.id.bttnValidate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Captured right after the Yes tap as the progress dialog of the request, and it must be
        // dismissed once the "Error" toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }
}
