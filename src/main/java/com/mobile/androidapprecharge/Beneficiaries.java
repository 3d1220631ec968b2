/*
 * Reads the XML reply kept under "data" in the "MyPrefs" preferences, turns each Beneficiary
 * element into a GridItem8 and shows the rows in the grid through GridViewAdapter8. onCreate must
 * open the preferences and find the grid before calling getsearch, because getsearch uses both. A
 * parse failure is only logged, and the adapter is still set, so the grid then shows the rows read
 * before the failure, or none.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The sender's beneficiaries, from the sender's reply in prefs "data".
public class Beneficiaries extends AppCompatActivity {
    GridView gridView;
    SharedPreferences SharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beneficiaries);
        setTitle("Beneficiaries");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        gridView = (GridView) findViewById(R.id.gridView);
        getsearch();
    }

    /**
     * Builds a new list on every call. An empty or missing "data" value makes parse throw, and the
     * grid is then given an empty list.
     */
    public void getsearch() {
        ArrayList<GridItem8> mGridData = new ArrayList<GridItem8>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(SharedPrefs.getString("data", "").getBytes())));
            NodeList listOfPersons = doc.getElementsByTagName("Beneficiary");
            for (int s = 0; s < listOfPersons.getLength(); s++) {
                Element element = (Element) listOfPersons.item(s);
                // The arguments follow the GridItem8 constructor order: id, name, bank, ifsc,
                // account, bankid, mobile. They are all Strings, so a swap would still compile.
                mGridData.add(new GridItem8(getValue("Id", element), getValue("Name", element), getValue("Bank", element),
                        getValue("IFSC", element), getValue("AccountNo", element), getValue("BankId", element), getValue("Mobile", element)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the catch as well, so rows parsed before an exception are still shown.
        gridView.setAdapter(new GridViewAdapter8(this, R.layout.grid_item8, mGridData, this, this));
    }

    private static String getValue(String tag, Element element) {
        // A Beneficiary with no such child tag makes item(0) null and throws, which stops the loop
        // in getsearch. An empty tag such as <Mobile/> has no child node and gives "".
        Node node = element.getElementsByTagName(tag).item(0).getFirstChild();
        return node != null ? node.getNodeValue() : "";
    }
}
