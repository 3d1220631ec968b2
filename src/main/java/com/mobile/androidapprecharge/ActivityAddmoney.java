/*
 * Lets a logged-in user add money to a wallet through one of four payment routes. onCreate reads
 * the per-role amount limits and the gateway switches from the MyPrefs store. The Add button
 * checks the amount and then, on a worker thread, makes an RSA key pair and posts the request to
 * updatepayment.aspx. Every network reply is stored in responseMobile and handed to handler under
 * a message code; case 11 then branches on the server's paymentmode into a UPI app list, the
 * Cashfree SDK or a web page. Outcomes are reported back through updatepaymentfinal or
 * updatepaymentfinal2, and handler case 44 closes the transaction. IV, PASSWORD and SALT must be
 * loaded from the native library in onCreate before any AES helper runs.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.CFPaymentService;
import com.jaredrummler.android.device.DeviceName;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityAddmoney extends AppCompatActivity {
    Button bttnAdd;
    ImageView bttnUpi, bttnUpi2, bttnUpi3, bttnGateway;
    TextView tvValidate;
    CustomProgress customProgress;
    RadioButton rbMain, rbDMR;
    RadioGroup rgBalance;
    /**
     * Sent as balancetype. The radio group sets it to Main or Utility, and handler case 44 puts it
     * back to Main after a successful outcome report.
     */
    String wallettype = "Main";
    RecyclerView recyclerView;
    RecyclerViewClickListener listener;
    AlertDialog alertDialog;
    AlertDialog dialog1;
    EditText etAmount;
    /**
     * An empty value means no gateway is chosen, and the Add button rejects that. Otherwise it
     * holds Gateway1 to Gateway4. It is set from the first enabled switch in onCreate or from the
     * last gateway button tapped, and only handler case 45 clears it again.
     */
    String paymentType = "";
    /**
     * parseResult rebuilds this list on every UPI list fetch. The selection listener in sendupi
     * indexes into it by adapter position, so the list must stay unchanged while that dialog is
     * open.
     */
    private ArrayList<GridItemUpi> mGridData;
    SharedPreferences SharedPrefs;
    String originaltransid = "";
    /**
     * Request code for the UPI chooser; onActivityResult matches on it to tell the UPI app's reply
     * apart from the gateway result.
     */
    final int UPI_PAYMENT = 0;
    boolean validamt = false;
    /**
     * Inclusive amount limits for the user's role, set in onCreate. Both stay 0 when Usertype
     * matches none of the six roles. An accepted amount cannot start with 0, so it is at least 1,
     * and every amount then fails the range check.
     */
    int maxfinal = 0, minfinal = 0;
    /**
     * These are static, so every instance of this activity shares them. onCreate fills them from
     * the native methods, and getCipher and generateKey read them. They must be set before
     * encryptAndEncode is called.
     */
    private static String PASSWORD = "";
    private static String SALT = "";
    private static String IV = "";
    /**
     * Holds the last server reply or exception message. Each callback writes it before posting its
     * message code, and handler reads it on the main thread.
     */
    String responseMobile = "";
    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError ule) {
            Log.e("native", "WARNING: Could not load native library:" + ule.getMessage());
        }
    }
    /**
     * onCreate assigns these three results to IV, PASSWORD and SALT in that order.
     */
    public native String fromData();
    public native String fromData2();
    public native String fromData3();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActivityAddmoney.this.setTitle(Html.fromHtml("Add Money"));
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        customProgress = CustomProgress.getInstance();
        // All three must be assigned before encryptAndEncode runs on the request threads started
        // by the Add button.
        IV = fromData();
        PASSWORD = fromData2();
        SALT = fromData3();
        rbMain = (RadioButton) findViewById(R.id.rbMain);
        rbDMR = (RadioButton) findViewById(R.id.rbDMR);
        etAmount = (EditText) findViewById(R.id.etAmount);
        tvValidate = (TextView) findViewById(R.id.tvValidate);
        // Each role keeps its limits as strings under its own Min/Max key pair. The chain below
        // parses only the pair that matches the user's role into minfinal and maxfinal.
        String min = SharedPrefs.getString("MinRet", null);
        String max = SharedPrefs.getString("MaxRet", null);
        String min1 = SharedPrefs.getString("MinDist", null);
        String max1 = SharedPrefs.getString("MaxDist", null);
        String min2 = SharedPrefs.getString("MinSd", null);
        String max2 = SharedPrefs.getString("MaxSd", null);
        String min3 = SharedPrefs.getString("MinAPIUser", null);
        String max3 = SharedPrefs.getString("MaxAPIUser", null);
        String min4 = SharedPrefs.getString("MinUser", null);
        String max4 = SharedPrefs.getString("MaxUser", null);
        String min5 = SharedPrefs.getString("SHMinAmt", null);
        String max5 = SharedPrefs.getString("SHMaxAmt", null);
        // Usertype is compared without regard to case, so Distributor and distributor select the
        // same limits. For example, a Distributor with MinDist 100 and MaxDist 5000 gets minfinal
        // 100 and maxfinal 5000.
        if (SharedPrefs.getString("Usertype", null).equalsIgnoreCase("Distributor")) {
            minfinal = Integer.parseInt(min1);
            maxfinal = Integer.parseInt(max1);
        } else if (SharedPrefs.getString("Usertype", null).equalsIgnoreCase("Super Distributor")) {
            minfinal = Integer.parseInt(min2);
            maxfinal = Integer.parseInt(max2);
        } else if (SharedPrefs.getString("Usertype", null).equalsIgnoreCase("Retailer")) {
            minfinal = Integer.parseInt(min);
            maxfinal = Integer.parseInt(max);
        } else if (SharedPrefs.getString("Usertype", null).equalsIgnoreCase("API User")) {
            minfinal = Integer.parseInt(min3);
            maxfinal = Integer.parseInt(max3);
        } else if (SharedPrefs.getString("Usertype", null).equalsIgnoreCase("User")) {
            minfinal = Integer.parseInt(min4);
            maxfinal = Integer.parseInt(max4);
        } else if (SharedPrefs.getString("Usertype", null).equalsIgnoreCase("State Head")) {
            minfinal = Integer.parseInt(min5);
            maxfinal = Integer.parseInt(max5);
        }
        bttnUpi = (ImageView) findViewById(R.id.bttnUpi);
        bttnGateway = (ImageView) findViewById(R.id.bttnGateway);
        bttnUpi2 = (ImageView) findViewById(R.id.bttnUpi2);
        bttnUpi3 = (ImageView) findViewById(R.id.bttnUpi3);
        bttnAdd = (Button) findViewById(R.id.bttnAdd);
        // The pairwise checks make buttons visible only when at least two gateway switches are
        // yes. When only one switch is yes, none of these blocks fires and the buttons keep the
        // visibility set by the layout.
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway2", null))) {
            bttnUpi.setVisibility(View.VISIBLE);
            bttnGateway.setVisibility(View.VISIBLE);
        }
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway3", null))) {
            bttnUpi.setVisibility(View.VISIBLE);
            bttnUpi2.setVisibility(View.VISIBLE);
        }
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway4", null))) {
            bttnUpi.setVisibility(View.VISIBLE);
            bttnUpi3.setVisibility(View.VISIBLE);
        }
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway2", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway3", null))) {
            bttnGateway.setVisibility(View.VISIBLE);
            bttnUpi2.setVisibility(View.VISIBLE);
        }
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway2", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway4", null))) {
            bttnGateway.setVisibility(View.VISIBLE);
            bttnUpi3.setVisibility(View.VISIBLE);
        }
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway3", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway4", null))) {
            bttnUpi2.setVisibility(View.VISIBLE);
            bttnUpi3.setVisibility(View.VISIBLE);
        }
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway2", null))
                && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway3", null)) && "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway4", null))) {
            bttnUpi.setVisibility(View.VISIBLE);
            bttnGateway.setVisibility(View.VISIBLE);
            bttnUpi2.setVisibility(View.VISIBLE);
            bttnUpi3.setVisibility(View.VISIBLE);
        }
        // Preselects the first enabled gateway, checked in order 1 to 4, so the user can press Add
        // without tapping a button. For example, EnableGateway no and EnableGateway2 yes gives
        // Gateway2.
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway", null))) {
            paymentType = "Gateway1";
        } else if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway2", null))) {
            paymentType = "Gateway2";
        } else if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway3", null))) {
            paymentType = "Gateway3";
        } else if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway4", null))) {
            paymentType = "Gateway4";
        }
        rgBalance = (RadioGroup) findViewById(R.id.rgBalance);
        // Maps the label of the checked button to the balancetype value. A label other than the
        // two listed leaves wallettype as it was.
        rgBalance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                if (rb.getText().equals("Main Wallet")) {
                    wallettype = "Main";
                } else if (rb.getText().equals("Utility Wallet")) {
                    wallettype = "Utility";
                }
            }
        });
        // Each gateway button reads its own switch again when tapped and shows a toast if it is
        // no. Otherwise it restyles all four buttons and records its gateway in paymentType, which
        // sendpaymentreq later sends as mode.
        bttnUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefs.getString("EnableGateway", null).equalsIgnoreCase("no")) {
                    Toast.makeText(ActivityAddmoney.this, "Service Not Available", Toast.LENGTH_SHORT).show();
                } else {
                    bttnUpi.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    bttnUpi.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnGateway.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnGateway.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi2.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi2.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi3.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi3.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    paymentType = "Gateway1";
                }
            }
        });
        bttnGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefs.getString("EnableGateway2", null).equalsIgnoreCase("no")) {
                    Toast.makeText(ActivityAddmoney.this, "Service Not Available", Toast.LENGTH_SHORT).show();
                } else {
                    bttnGateway.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnGateway.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    bttnGateway.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi2.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi2.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi3.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi3.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    paymentType = "Gateway2";
                }
            }
        });
        bttnUpi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefs.getString("EnableGateway3", null).equalsIgnoreCase("no")) {
                    Toast.makeText(ActivityAddmoney.this, "Service Not Available", Toast.LENGTH_SHORT).show();
                } else {
                    bttnUpi2.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    bttnUpi2.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi3.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi3.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnGateway.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnGateway.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    paymentType = "Gateway3";
                }
            }
        });
        bttnUpi3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefs.getString("EnableGateway4", null).equalsIgnoreCase("no")) {
                    Toast.makeText(ActivityAddmoney.this, "Service Not Available", Toast.LENGTH_SHORT).show();
                } else {
                    bttnUpi3.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    bttnUpi3.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi2.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi2.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnUpi.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnUpi.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    bttnGateway.setBackground(getResources().getDrawable(R.drawable.button_background));
                    bttnGateway.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    paymentType = "Gateway4";
                }
            }
        });
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: no gateway, empty amount,
                // leading zero, then range. With limits 100 to 5000, 050 fails the zero rule, 50
                // and 6000 show the range message in tvValidate, and 500 goes through.
                if (paymentType.equalsIgnoreCase("")) {
                    showCustomDialog("Please select UPI / Gateway");
                } else if (etAmount.getText().toString().equals("")) {
                    etAmount.requestFocus();
                    etAmount.setError("Please Enter Amount");
                } else if (etAmount.getText().toString().startsWith("0")) {
                    etAmount.requestFocus();
                    etAmount.setError("Please Enter Valid Amount");
                } else if (!(Integer.parseInt(etAmount.getText().toString())
                        >= minfinal && Integer.parseInt(etAmount.getText().toString()) <= maxfinal)) {
                    tvValidate.setVisibility(View.VISIBLE);
                    tvValidate.setText("Amount value must be between \u20B9 " + minfinal + " to \u20B9 " + maxfinal);
                } else {
                    tvValidate.setVisibility(View.GONE);
                    // The progress dialog stays up until a handler case or an onError callback
                    // hides it.
                    customProgress.showProgress(ActivityAddmoney.this,
                            getString(R.string.app_name), false);
                    // Runs on a worker thread, so the 4096-bit RSA key generation in EncryptData
                    // does not block the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // All four gateways take the same path here. sendpaymentreq tells
                                // the server which one was chosen by sending paymentType as mode,
                                // and the paymentmode in the server's reply picks the branch in
                                // handler case 11.
                                if (paymentType.equalsIgnoreCase("Gateway1")) {
                                    EncryptData();
                                } else if (paymentType.equalsIgnoreCase("Gateway2")) {
                                    EncryptData();
                                } else if (paymentType.equalsIgnoreCase("Gateway3")) {
                                    EncryptData();
                                } else if (paymentType.equalsIgnoreCase("Gateway4")) {
                                    EncryptData();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Makes a fresh RSA pair for this payment. The Base64 X.509 public key is saved under key1 in
     * prefs, where updatepaymentfinal later uses it to encrypt the outcome. The Base64 PKCS#8
     * private key stays in key2, and sendpaymentreq sends it encrypted. commit writes
     * synchronously, so key1 is stored before the request goes out. If getKeyPair returned null,
     * getPublic throws, the exception is printed and no request is sent.
     */
    public void EncryptData() {
        try {
            KeyPair kp = getKeyPair();
            PublicKey publicKey = kp.getPublic();
            byte[] publicKeyBytes = publicKey.getEncoded();
            key1 = Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP);
            SharedPreferences.Editor editor = SharedPrefs.edit();
            editor.putString("key1", key1);
            editor.commit();
            PrivateKey privateKey = kp.getPrivate();
            byte[] privateKeyBytes = privateKey.getEncoded();
            key2 = Base64.encodeToString(privateKeyBytes, Base64.NO_WRAP);
            sendpaymentreq();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Handles the keys the same way as EncryptData, but ends with sendpaymentreq2, which always
     * sends mode Gateway2 and replies through handler code 22.
     */
    public void EncryptData2() {
        try {
            KeyPair kp = getKeyPair();
            PublicKey publicKey = kp.getPublic();
            byte[] publicKeyBytes = publicKey.getEncoded();
            key1 = Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP);
            SharedPreferences.Editor editor = SharedPrefs.edit();
            editor.putString("key1", key1);
            editor.commit();
            PrivateKey privateKey = kp.getPrivate();
            byte[] privateKeyBytes = privateKey.getEncoded();
            key2 = Base64.encodeToString(privateKeyBytes, Base64.NO_WRAP);
            sendpaymentreq2();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Generates a 4096-bit RSA pair with the default provider. If generation throws, it prints the
     * trace and returns null. The 4096-bit modulus is why encryptRSAToString produces 512-byte
     * ciphertexts.
     */
    public static KeyPair getKeyPair() {
        KeyPair kp = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(4096);
            kp = kpg.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kp;
    }

    /**
     * Decodes the Base64 X.509 public key, encrypts the UTF-8 text with RSA OAEP using SHA-1 and
     * MGF1, and returns the result as one Base64 line. With a 4096-bit key the input may be at
     * most 512 - 2*20 - 2 = 470 bytes. The output is always 512 bytes, which is 684 Base64
     * characters. Any exception, such as a null key, is printed and the method returns an empty
     * string.
     */
    public String encryptRSAToString(String clearText,
                                     String publicKey) {
        String encryptedBase64 = "";
        try {
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new X509EncodedKeySpec(
                    Base64.decode(publicKey.trim().getBytes(), Base64.DEFAULT));
            Key key = keyFac.generatePublic(keySpec);

            // get an RSA cipher object
            final Cipher cipher = Cipher
                    .getInstance("RSA/ECB/OAEPWITHSHA-1ANDMGF1PADDING");

            // encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedBytes = cipher.doFinal(clearText.getBytes("UTF-8"));

            encryptedBase64 = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes any carriage return or line feed so the value fits into a single form field.
        return encryptedBase64.replaceAll("(\\r|\\n)", "");
    }

    /**
     * Multiplies dp by the system display density and truncates the result. At density 2.75, 16 dp
     * gives 44 px and 10 dp gives 27 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Posts a Gateway3 request to updatepayment2.aspx. It sends no key field and needs no prior
     * EncryptData. The reply goes to handler code 45, which opens the returned url in
     * WebViewActivity.
     */
    private void sendpaymentreq3() {
        try {
            // Fills PhoneModel from DeviceName only when it is missing or empty, so later requests
            // reuse the stored value.
            if ("".equalsIgnoreCase(SharedPrefs.getString("PhoneModel", null)) || SharedPrefs.getString("PhoneModel", null) == null) {
                String deviceName = DeviceName.getDeviceName();
                SharedPreferences.Editor editor2 = SharedPrefs.edit();
                editor2.putString("PhoneModel", deviceName);
                editor2.commit();
            }
            String FEED_URL = clsVariables.DomainUrl(getApplicationContext()) + "updatepayment2.aspx";
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The credentials are URL-encoded here. If Username or Password is missing from prefs,
            // encode throws, and the catch below passes the exception message to the handler as if
            // it were the reply.
            hashMap.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"));
            hashMap.put("Password", URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
            hashMap.put("bankid", "0");
            hashMap.put("mode", "Gateway3");
            hashMap.put("balancetype", wallettype);
            hashMap.put("android", "1");
            hashMap.put("amount", etAmount.getText().toString());
            hashMap.put("message", "");
            // Appending an empty string turns a null model into the text null instead of putting a
            // null value into the map.
            hashMap.put("PhoneModel", SharedPrefs.getString("PhoneModel", null) + "");
            new WebServicePost(ActivityAddmoney.this, FEED_URL, hashMap, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(45);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(ActivityAddmoney.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            // A thrown exception reuses the reply path. The handler then tries to parse the
            // message as XML, and its catch shows the parser's error in a dialog.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(45);
        }
    }

    /**
     * Starts the payment on updatepayment.aspx. mode carries the chosen gateway and balancetype
     * the wallet. key carries the private key from EncryptData after AES encryption, Base64 and
     * URL encoding. The reply goes to handler code 11. Must run after EncryptData has filled key2.
     */
    private void sendpaymentreq() {
        try {
            if ("".equalsIgnoreCase(SharedPrefs.getString("PhoneModel", null)) || SharedPrefs.getString("PhoneModel", null) == null) {
                String deviceName = DeviceName.getDeviceName();
                SharedPreferences.Editor editor2 = SharedPrefs.edit();
                editor2.putString("PhoneModel", deviceName);
                editor2.commit();
            }
            String FEED_URL = clsVariables.DomainUrl(getApplicationContext()) + "updatepayment.aspx";
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"));
            hashMap.put("Password", URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
            hashMap.put("bankid", "0");
            hashMap.put("mode", paymentType);
            hashMap.put("balancetype", wallettype);
            // encryptAndEncode wraps any cipher failure in a RuntimeException. The catch below
            // treats that like any other error and sends its message to the handler.
            hashMap.put("key", URLEncoder.encode(encryptAndEncode(key2), "UTF-8"));
            hashMap.put("android", "1");
            // The amount is sent exactly as typed; it has already passed the checks in the Add
            // button.
            hashMap.put("amount", etAmount.getText().toString());
            hashMap.put("message", "");
            hashMap.put("PhoneModel", SharedPrefs.getString("PhoneModel", null) + "");
            new WebServicePost(ActivityAddmoney.this, FEED_URL, hashMap, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(11);
                }

                // A transport failure hides the progress dialog and shows a toast without posting
                // to the handler, so responseMobile keeps its previous value.
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(ActivityAddmoney.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(11);
        }
    }

    /**
     * Like sendpaymentreq, but always sends mode Gateway2 and replies through handler code 22,
     * which starts the Cashfree payment without checking paymentmode.
     */
    private void sendpaymentreq2() {
        try {
            if ("".equalsIgnoreCase(SharedPrefs.getString("PhoneModel", null)) || SharedPrefs.getString("PhoneModel", null) == null) {
                String deviceName = DeviceName.getDeviceName();
                SharedPreferences.Editor editor2 = SharedPrefs.edit();
                editor2.putString("PhoneModel", deviceName);
                editor2.commit();
            }
            String FEED_URL = clsVariables.DomainUrl(getApplicationContext()) + "updatepayment.aspx";
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"));
            hashMap.put("Password", URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
            hashMap.put("bankid", "0");
            hashMap.put("mode", "Gateway2");
            hashMap.put("balancetype", wallettype);
            hashMap.put("key", URLEncoder.encode(encryptAndEncode(key2), "UTF-8"));
            hashMap.put("android", "1");
            hashMap.put("amount", etAmount.getText().toString());
            hashMap.put("message", "");
            hashMap.put("PhoneModel", SharedPrefs.getString("PhoneModel", null) + "");
            new WebServicePost(ActivityAddmoney.this, FEED_URL, hashMap, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(22);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(ActivityAddmoney.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(22);
        }
    }

    /**
     * Fetches the list of UPI accounts with a GET. parseResult fills mGridData from it, and the
     * list is shown in a dialog when at least one entry exists. With no entries, a failed outcome
     * is reported straight away. Every way of leaving the dialog without paying sends a failure
     * outcome through updatepaymentfinal, using the transid saved by handler case 11.
     */
    private void sendupi(String myurl) {
        try {
            new WebService(ActivityAddmoney.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    int bankResult = 0;
                    String result = parseResult(responseData);
                    if (result.equals("found")) {
                        bankResult = 0;
                    } else {
                        bankResult = 1;
                    }
                    // Hidden here. Each failure path below shows it again before calling
                    // updatepaymentfinal, and handler case 44 hides it when the reply arrives.
                    customProgress.hideProgress();
                    if (bankResult == 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddmoney.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.confirmaddmoney, null);
                        // Initialize the RecyclerView
                        recyclerView = (RecyclerView) dialogView.findViewById(R.id.card_recycler_view);
                        // Set the Layout Manager
                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                        recyclerView.setLayoutManager(mLayoutManager);

                        // Runs when the user picks an entry. It stores the displayed name as
                        // paymentname, which becomes the third part of every later outcome string.
                        // It then launches the UPI app only if verifyInstallerId accepts the app's
                        // installer.
                        listener = (view, position) -> {
                            TextView tvName = (TextView) view.findViewById(R.id.tvName);
                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            editor.putString("paymentname", tvName.getText().toString());
                            editor.commit();
                            // dismiss does not run the cancel listener set below, so picking an
                            // entry sends no failure report from that listener.
                            dialog.dismiss();
                            GridItemUpi item = mGridData.get(position);
                            String appid = item.getApp();
                            boolean rschk = verifyInstallerId(appid);
                            if (rschk) {
                                Uri uri = Uri.parse("upi://pay").buildUpon()
                                        .appendQueryParameter("pa", item.getUpiid())
                                        .appendQueryParameter("pn", "CustomerPayment")
                                        .appendQueryParameter("tn", "transaction")
                                        .appendQueryParameter("tr", "" + SharedPrefs.getString("transid", "0"))
                                        .appendQueryParameter("am", etAmount.getText().toString())
                                        .build();
                                Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
                                upiPayIntent.setData(uri);
                                // setPackage limits the intent to the chosen app, so the chooser
                                // resolves only when that app can handle upi links.
                                upiPayIntent.setPackage(appid);
                                Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
                                if (null != chooser.resolveActivity(getPackageManager())) {
                                    startActivityForResult(chooser, UPI_PAYMENT);
                                } else {
                                    Toast.makeText(ActivityAddmoney.this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "App not installed", Toast.LENGTH_SHORT).show();
                                customProgress.showProgress(ActivityAddmoney.this, getString(R.string.app_name), false);
                                // The outcome string has the form transid###status###paymentname.
                                // For example, 5821###status=failure### is followed by the name of
                                // the entry the user picked.
                                updatepaymentfinal(SharedPrefs.getString("transid", "0") + "###status=failure###" + SharedPrefs.getString("paymentname", null));
                            }
                        };
                        DataAdapterUpi mAdapter = new DataAdapterUpi(ActivityAddmoney.this, mGridData, listener);
                        recyclerView.setAdapter(mAdapter);
                        builder.setView(dialogView);
                        ImageView imgClose = (ImageView) dialogView.findViewById(R.id.imgClose);
                        dialog = builder.create();
                        // Touching outside the dialog cancels it, which runs the cancel listener
                        // below and reports a failure.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        // The lambda parameter named dialog hides the field of the same name
                        // inside this listener.
                        dialog.setOnCancelListener(dialog -> {
                            System.out.println("outside click");
                            dialog.dismiss();
                            customProgress.showProgress(ActivityAddmoney.this, getString(R.string.app_name), false);
                            updatepaymentfinal(SharedPrefs.getString("transid", "0") + "###status=failure###" + SharedPrefs.getString("paymentname", null));
                        });
                        // Returning true consumes every key event, so only Back does anything: it
                        // dismisses the dialog and reports failure. Because dismiss skips the
                        // cancel listener, the report is sent once.
                        dialog.setOnKeyListener((arg0, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                customProgress.showProgress(ActivityAddmoney.this, getString(R.string.app_name), false);
                                updatepaymentfinal(SharedPrefs.getString("transid", "0") + "###status=failure###" + SharedPrefs.getString("paymentname", null));
                            }
                            return true;
                        });
                        imgClose.setOnClickListener(v -> {
                            dialog.dismiss();
                            customProgress.showProgress(ActivityAddmoney.this, getString(R.string.app_name), false);
                            updatepaymentfinal(SharedPrefs.getString("transid", "0") + "###status=failure###" + SharedPrefs.getString("paymentname", null));
                        });
                    } else if (bankResult == 1) {
                        // Reached when parseResult found no Recharge entries or hit a parse error.
                        // The transaction is closed as a failure.
                        Toast.makeText(ActivityAddmoney.this, "No data found", Toast.LENGTH_SHORT).show();
                        customProgress.showProgress(ActivityAddmoney.this, getString(R.string.app_name), false);
                        updatepaymentfinal(SharedPrefs.getString("transid", "0") + "###status=failure###" + SharedPrefs.getString("paymentname", null));
                    } else {
                        Toast.makeText(ActivityAddmoney.this, responseData, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {

                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            // Reached only when creating or starting the WebService request throws; the message
            // goes to handler code 33.
            handler.sendEmptyMessage(33);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 9919:
                // result of the payment gateway SDK
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        updatepaymentfinal2(bundle.getString("orderId"));
                    }
                }
                break;
            case UPI_PAYMENT:
                // Result code 11 is accepted as success alongside RESULT_OK. When no intent comes
                // back, the middle part becomes nothing. Any other result code gives nothing2, for
                // example 5821###nothing2### followed by the picked name.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    //Success Transaction
                    if (data != null) {
                        // getStringExtra returns null when the app put no response extra;
                        // upiPaymentDataOperation replaces that null with discard.
                        String trxt = data.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing2");
                    upiPaymentDataOperation(dataList);
                }
                break;
        }
    }

    /**
     * Builds one "key : value" line per bundle entry, for example "orderId : 77" followed by a
     * newline. bundle.getString gives null for values that are not strings, and format prints
     * those as null.
     */
    public String transformBundleToString(Bundle bundle) {
        String response = "";
        for (String key : bundle.keySet()) {
            response = response.concat(String.format("%s : %s\n", key, bundle.getString(key)));
        }
        return response;
    }

    private void upiPaymentDataOperation(ArrayList<String> data) {
        // Needs a network connection. When offline, it only hides the progress dialog and shows a
        // toast, and no outcome is reported for the transaction.
        if (isConnectionAvailable(ActivityAddmoney.this)) {
            String str = null;
            try {
                str = data.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty list or a null first element becomes discard, so the middle part of the
            // outcome string always has a value.
            if (str == null) str = "discard";
            customProgress.showProgress(ActivityAddmoney.this, getString(R.string.app_name), false);
            updatepaymentfinal(SharedPrefs.getString("transid", "0") + "###" + str + "###" + SharedPrefs.getString("paymentname", null));
        } else {
            customProgress.hideProgress();
            Toast.makeText(ActivityAddmoney.this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a gateway outcome to updateupi2.aspx on a worker thread. id is the transid encrypted
     * with encryptAndEncode, and data is the orderId string exactly as passed in. The reply goes
     * to handler code 44.
     */
    private void updatepaymentfinal2(String data) {
        customProgress.showProgress(ActivityAddmoney.this, getString(R.string.app_name), false);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String FEED_URL = clsVariables.DomainUrl(getApplicationContext()) + "updateupi2.aspx";
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"));
                        hashMap.put("Password", URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                        hashMap.put("id", URLEncoder.encode(encryptAndEncode(SharedPrefs.getString("transid", "0").trim()), "UTF-8"));
                        hashMap.put("data", data);
                        new WebServicePost(ActivityAddmoney.this, FEED_URL, hashMap, new OnTaskDoneListener() {
                            @Override
                            public void onTaskDone(String responseData) {
                                responseMobile = responseData;
                                handler.sendEmptyMessage(44);
                            }

                            @Override
                            public void onError() {
                                customProgress.hideProgress();
                                Toast.makeText(ActivityAddmoney.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                            }
                        }).execute();
                    } catch (Exception ex) {
                        responseMobile = ex.getMessage();
                        handler.sendEmptyMessage(44);
                    }
                }
            }).start();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Reports a UPI outcome to updateupi.aspx. data is RSA-encrypted with the public key that
     * EncryptData saved under key1, then URL-encoded. id is the AES-encrypted transid. The
     * encryption runs on the calling thread before the worker starts, so key1 must still be set at
     * that point; handler case 44 clears it afterwards.
     */
    private void updatepaymentfinal(String data) {
        try {
            String encrypted = encryptRSAToString(data,
                    SharedPrefs.getString("key1", null));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String FEED_URL = clsVariables.DomainUrl(getApplicationContext()) + "updateupi.aspx";
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"));
                        hashMap.put("Password", URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                        // transid defaults to 0 when it is absent. trim removes surrounding
                        // whitespace before encryption, so the encrypted value depends only on the
                        // Id text itself.
                        hashMap.put("id", URLEncoder.encode(encryptAndEncode(SharedPrefs.getString("transid", "0").trim()), "UTF-8"));
                        hashMap.put("data", URLEncoder.encode(encrypted, "UTF-8"));
                        new WebServicePost(ActivityAddmoney.this, FEED_URL, hashMap, new OnTaskDoneListener() {
                            @Override
                            public void onTaskDone(String responseData) {
                                responseMobile = responseData;
                                handler.sendEmptyMessage(44);
                            }

                            @Override
                            public void onError() {
                                customProgress.hideProgress();
                                Toast.makeText(ActivityAddmoney.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                            }
                        }).execute();
                    } catch (Exception ex) {
                        responseMobile = ex.getMessage();
                        handler.sendEmptyMessage(44);
                    }
                }
            }).start();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Returns true only when an active network exists and reports connected,
     * connected-or-connecting and available. A missing ConnectivityManager or no active network
     * gives false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.isConnectedOrConnecting() && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    // This function parses received XML data
    private String parseResult(String result) {
        try {
            System.out.println(result);
            // The list is replaced rather than cleared, so an adapter built from an earlier list
            // keeps its own entries.
            mGridData = new ArrayList<>();
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("Recharge");
                if (listOfPersons.getLength() > 0) {
                    for (int s = 0; s < listOfPersons.getLength(); s++) {
                        Node firstPersonNode = listOfPersons.item(s);
                        if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element firstPersonElement = (Element) firstPersonNode;
                            GridItemUpi item = new GridItemUpi();
                            String Name = getValue("Name", firstPersonElement);
                            String Image = getValue("Image", firstPersonElement);
                            String Id = getValue("Id", firstPersonElement);
                            String App = getValue("App", firstPersonElement);
                            String UpiId = getValue("UpiId", firstPersonElement);
                            item.setName(Name);
                            item.setImage(Image);
                            item.setId(Id);
                            item.setApp(App);
                            item.setUpiid(UpiId);
                            mGridData.add(item);
                        }

                    }
                    return "found";
                }

                return "notfound";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "notfound";
    }

    /**
     * Sends a GET to the given URL and routes the reply to handler code 0, which updates both
     * balances on success. A transport failure posts nothing.
     */
    private void mobile_recharge2(String myurl) {
        try {
            System.out.println("output:....." + myurl);
            new WebService(ActivityAddmoney.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {

                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * GET variant of the outcome report. The reply goes to handler code 44; a transport failure
     * hides the progress dialog and shows a server-error toast.
     */
    private void updatepayment(String myurl) {
        try {
            System.out.println("output:....." + myurl);
            new WebService(ActivityAddmoney.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(44);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(ActivityAddmoney.this, "Server Error!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(44);
        }
    }

    /**
     * Decodes UTF-8. Its byte-array parameter sets it apart from the inherited getString methods
     * that take resource ids.
     */
    private String getString(byte[] bytes) throws UnsupportedEncodingException {
        return new String(bytes, "UTF-8");
    }

    /**
     * Builds an AES/CBC/PKCS5Padding cipher keyed by generateKey, with the UTF-8 bytes of IV as
     * the initialisation vector. CBC needs a 16-byte IV, so IV must encode to exactly 16 bytes or
     * init throws InvalidAlgorithmParameterException. Every call makes a new cipher and a new key,
     * so each encryption pays for the full key derivation.
     */
    private Cipher getCipher(int mode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = getBytes(IV);
        c.init(mode, generateKey(), new IvParameterSpec(iv));
        return c;
    }

    /**
     * Encrypts the UTF-8 text and returns unwrapped Base64. PKCS5 padding rounds up to whole
     * 16-byte blocks: the 4-character transid 5821 gives 16 bytes, or 24 Base64 characters, and a
     * 16-character input gives 32 bytes, or 44 characters. Any failure, including a null input, is
     * rethrown as an unchecked exception.
     */
    public String encryptAndEncode(String raw) {
        try {
            Cipher c = getCipher(Cipher.ENCRYPT_MODE);
            return Base64.encodeToString(c.doFinal(getBytes(raw)), Base64.NO_WRAP);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Collects the order fields that handler cases 11 and 22 copy from the reply just before
     * calling upiPayment, plus the fixed currency INR. Called earlier, it maps those keys to null,
     * the default of the fields.
     */
    private Map<String, String> getInputParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("orderId", orderId);
        params.put("orderAmount", orderAmount);
        params.put("orderNote", orderNote);
        params.put("customerName", customerName);
        params.put("customerPhone", customerPhone);
        params.put("customerEmail", customerEmail);
        params.put("notifyUrl", notifyUrl);
        params.put("orderCurrency", "INR");
        return params;
    }

    private byte[] getBytes(String str) throws UnsupportedEncodingException {
        return str.getBytes("UTF-8");
    }

    /**
     * Derives a 128-bit AES key from PASSWORD and the UTF-8 bytes of SALT using PBKDF2 with
     * HMAC-SHA1 over 65536 iterations. The same two strings always give the same key.
     */
    private Key generateKey() throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        char[] password = PASSWORD.toCharArray();
        byte[] salt = getBytes(SALT);
        KeySpec spec = new PBEKeySpec(password, salt, 65536, 128);
        SecretKey tmp = factory.generateSecret(spec);
        byte[] encoded = tmp.getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }
    /**
     * Cashfree order fields. Handler cases 11 and 22 write them on their worker threads, and
     * getInputParams reads them right after within the same thread.
     */
    String appId;
    String orderId;
    String orderAmount;
    String orderNote;
    String customerName;
    String customerPhone;
    String customerEmail;
    String notifyUrl;

    /**
     * Returns the text of the first descendant element named tag, or an empty string when that
     * element has no child nodes. When no such element exists, item(0) is null and getChildNodes
     * throws NullPointerException; callers depend on their try blocks, or on the stage default, to
     * handle that. Only the first child node is read, so text split by a comment or CDATA section
     * comes back as its first piece only.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = node.getNodeValue();
        }
        return value;
    }

    /**
     * Inflates my_dialog with the message and an OK button that dismisses it. alertDialog holds
     * only the latest dialog, so a second call replaces the reference while the earlier dialog
     * stays on screen.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Created on the main thread with the activity, so every case runs there and may touch views.
     * It interprets responseMobile by message code: 0 and 33 update balances, 11 starts the
     * gateway chosen by the server, 22 starts Cashfree, 45 opens a payment page, and 44 closes out
     * a transaction. Each case hides the progress dialog first, then reads the first data element.
     * A reply without a data element shows nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        String strstatus;
                        String strmessage;
                        System.out.println(responseMobile);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            strstatus = getValue("status", firstPersonElement);
                            strmessage = getValue("message", firstPersonElement);
                            // Only the exact, case-sensitive text Success counts as success; any
                            // other status shows the server's message.
                            if (strstatus.equals("Success")) {
                                String strbalance = getValue("balance", firstPersonElement);
                                String strbalance2 = getValue("balance2", firstPersonElement);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", strbalance);
                                editor.putString("Balance2", strbalance2);
                                editor.commit();
                                showCustomDialog(strmessage);
                                etAmount.setText("");
                                // dialog1 is cancelled only when something has set it.
                                if (dialog1 != null)
                                    dialog1.cancel();
                            } else {
                                // Alert the user about the error.
                                showCustomDialog(strmessage);
                            }
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 11:
                    customProgress.hideProgress();
                    try {
                        String strstatus;
                        String strmessage;
                        System.out.println(responseMobile);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            strstatus = getValue("status", firstPersonElement);
                            strmessage = getValue("message", firstPersonElement);
                            if (strstatus.equals("Success")) {
                                String paymentmode = getValue("paymentmode", firstPersonElement);
                                // The paymentmode in the reply, not the local paymentType, picks
                                // the branch. An unknown mode does nothing visible once the
                                // progress dialog is hidden.
                                if (paymentmode.equals("Gateway1")) {
                                    // Gateway1 stores the server's transaction Id and clears
                                    // paymentname before fetching the UPI list, so a failure
                                    // reported before a pick ends with an empty name.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // firstPersonElement is read on this worker thread
                                                // after the handler case has already returned; the
                                                // closure keeps the parsed node reachable.
                                                String tId = getValue("Id", firstPersonElement);
                                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                                editor.putString("transid", tId);
                                                editor.putString("paymentname", "");
                                                editor.commit();
                                                sendupi(clsVariables.DomainUrl(getApplicationContext()) + "getupi.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }).start();
                                } else if (paymentmode.equals("Gateway2")) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String Id = getValue("Id", firstPersonElement);
                                                String stage = "TEST";
                                                // stage stays TEST only when getValue throws, that
                                                // is, when the reply has no stage element.
                                                try {
                                                    stage = getValue("stage", firstPersonElement);
                                                } catch (Exception ex) {}
                                                String token = getValue("token", firstPersonElement);
                                                appId = getValue("appId", firstPersonElement);
                                                orderId = getValue("orderId", firstPersonElement);
                                                orderNote = getValue("orderNote", firstPersonElement);
                                                customerName = getValue("customerName", firstPersonElement);
                                                customerPhone = getValue("customerPhone", firstPersonElement);
                                                customerEmail = getValue("customerEmail", firstPersonElement);
                                                notifyUrl = getValue("notifyUrl", firstPersonElement);
                                                // orderAmount comes from the amount field as typed,
                                                // not from the reply.
                                                orderAmount = etAmount.getText().toString();
                                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                                editor.putString("transid", Id);
                                                editor.putString("paymentname", "Gateway2");
                                                editor.commit();
                                                // Called from this worker thread with the parameters
                                                // gathered above. The payment result comes back
                                                // through onActivityResult.
                                                CFPaymentService.getCFPaymentServiceInstance().upiPayment(ActivityAddmoney.this, getInputParams(), token, stage);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }).start();
                                } else if (paymentmode.equals("Gateway3")) {
                                    // Gateway3 and Gateway4 open the returned url in their own web
                                    // view activities and pass the transaction Id as tId. For
                                    // these modes this activity sends no outcome report of its
                                    // own.
                                    String url = getValue("url", firstPersonElement);
                                    String tId = getValue("Id", firstPersonElement);
                                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("tId", tId);
                                    startActivity(intent);
                                    etAmount.setText("");
                                } else if (paymentmode.equals("Gateway4")) {
                                    String url = getValue("url", firstPersonElement);
                                    String tId = getValue("Id", firstPersonElement);
                                    Intent intent = new Intent(getApplicationContext(), WebViewActivity2.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("tId", tId);
                                    startActivity(intent);
                                    etAmount.setText("");
                                }
                            } else {
                                // Alert the user about the error.
                                showCustomDialog(strmessage);
                            }
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 33:
                    // Handled the same way as case 0. Only sendupi posts this code, when its
                    // request cannot be started.
                    customProgress.hideProgress();
                    try {
                        String strstatus;
                        String strmessage;
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            strstatus = getValue("status", firstPersonElement);
                            strmessage = getValue("message", firstPersonElement);
                            if (strstatus.equals("Success")) {
                                String strbalance = getValue("balance", firstPersonElement);
                                String strbalance2 = getValue("balance2", firstPersonElement);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", strbalance);
                                editor.putString("Balance2", strbalance2);
                                editor.commit();
                                showCustomDialog(strmessage);
                                etAmount.setText("");
                                if (dialog1 != null)
                                    dialog1.cancel();
                            } else {
                                // Alert the user about the error.
                                showCustomDialog(strmessage);
                            }
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 22:
                    // Starts Cashfree without checking paymentmode, because sendpaymentreq2 always
                    // asked for Gateway2.
                    customProgress.hideProgress();
                    try {
                        String strstatus;
                        String strmessage;
                        System.out.println(responseMobile);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            strstatus = getValue("status", firstPersonElement);
                            strmessage = getValue("message", firstPersonElement);
                            if (strstatus.equals("Success")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String Id = getValue("Id", firstPersonElement);
                                            String stage = "TEST";
                                            try {
                                                stage = getValue("stage", firstPersonElement);
                                            } catch (Exception ex) {}
                                            String token = getValue("token", firstPersonElement);
                                            appId = getValue("appId", firstPersonElement);
                                            orderId = getValue("orderId", firstPersonElement);
                                            orderNote = getValue("orderNote", firstPersonElement);
                                            customerName = getValue("customerName", firstPersonElement);
                                            customerPhone = getValue("customerPhone", firstPersonElement);
                                            customerEmail = getValue("customerEmail", firstPersonElement);
                                            notifyUrl = getValue("notifyUrl", firstPersonElement);
                                            orderAmount = etAmount.getText().toString();
                                            SharedPreferences.Editor editor = SharedPrefs.edit();
                                            editor.putString("transid", Id);
                                            editor.putString("paymentname", "Gateway2");
                                            editor.commit();
                                            CFPaymentService.getCFPaymentServiceInstance().upiPayment(ActivityAddmoney.this, getInputParams(), token, stage);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                // Alert the user about the error.
                                showCustomDialog(strmessage);
                            }
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 45:
                    // Reply to sendpaymentreq3. It opens url in WebViewActivity without a tId and
                    // clears both the amount and paymentType, so the next Add asks the user to
                    // pick a gateway again.
                    customProgress.hideProgress();
                    try {
                        String strstatus;
                        String strmessage;
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            strstatus = getValue("status", firstPersonElement);
                            strmessage = getValue("message", firstPersonElement);
                            if (strstatus.equals("Success")) {
                                String url = getValue("url", firstPersonElement);
                                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                etAmount.setText("");
                                paymentType = "";
                            } else {
                                // Alert the user about the error.
                                showCustomDialog(strmessage);
                            }
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 44:
                    // Final reply for a transaction from updatepaymentfinal, updatepaymentfinal2
                    // or updatepayment. On success it stores only Balance, empties the amount and
                    // sets wallettype back to Main.
                    customProgress.hideProgress();
                    try {
                        String strstatus;
                        String strmessage;
                        System.out.println(responseMobile);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            strstatus = getValue("status", firstPersonElement);
                            strmessage = getValue("message", firstPersonElement);
                            if (strstatus.equals("Success")) {
                                String strbalance = getValue("balance", firstPersonElement);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", strbalance);
                                editor.commit();
                                etAmount.setText("");
                                wallettype = "Main";
                                showCustomDialog(strmessage);
                            } else {
                                // Alert the user about the error.
                                showCustomDialog(strmessage);
                            }
                            // clear the pending transaction in either case
                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            editor.putString("transid", "");
                            editor.putString("paymentname", "");
                            // With key1 cleared, an outcome report needs a new EncryptData run
                            // before updatepaymentfinal can encrypt again.
                            editor.putString("key1", "");
                            editor.commit();
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate finishes this activity.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true without inflating a menu, so the action bar shows no items besides the up
     * arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Returns true only when the package was installed by one of the two listed installer
     * packages. getInstallerPackageName returns null when no installer is recorded, and throws
     * when the package is not installed; both cases end as false.
     */
    boolean verifyInstallerId(String apppackage) {
        // A list with valid installers package name
        boolean flg = false;
        try {

            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            PackageManager pm = getApplicationContext().getPackageManager();
            // The package name of the app that has installed the given app
            String installer = pm.getInstallerPackageName(apppackage);
            System.out.println(installer);
            // true if the given app has been downloaded from Play Store
            Toast.makeText(ActivityAddmoney.this, "install", Toast.LENGTH_SHORT).show();
            flg = installer != null && validInstallers.contains(installer);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
            flg = false;
        }
        return flg;
    }

    /**
     * key1 mirrors the public key saved in prefs. key2 holds the Base64 private key only in
     * memory; EncryptData sets it and sendpaymentreq reads it.
     */
    String key1 = "", key2 = "";
    /**
     * The UPI list dialog built in sendupi; the selection listener dismisses it through this
     * field.
     */
    AlertDialog dialog = null;

}
