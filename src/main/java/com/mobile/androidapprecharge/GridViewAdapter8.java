/*
 * Binds a list of beneficiaries into rows that show name, bank, IFSC and account, each row with
 * transfer, verify and delete buttons. Transfer opens TransferMoney with the row's fields as
 * extras. Verify and delete each ask for confirmation, show a progress dialog, then build a
 * request URL on a background thread from stored credentials and the row's fields, and hand it to
 * WebService. The reply is stored in responseMobile and posted to handler (what 0 for delete, 1
 * for verify), which parses the XML status and message and shows them in a dialog. After a
 * successful delete, the list is reloaded through activity2.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GridViewAdapter8 extends ArrayAdapter<GridItem8> {
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem8> mGridData = new ArrayList<GridItem8>();
	/**
	 * Both are assigned in each Yes handler before the request starts, because the handler and the
	 * onError callbacks read them later.
	 */
	SharedPreferences SharedPrefs; CustomProgress customProgress;
	/**
	 * Copied from the tapped item on each confirmation; of these, only bankid is read afterwards,
	 * in the verify URL.
	 */
	String accountno = "",ifsc="",bank="",id="",bankid="",name="",mobile="";
	/**
	 * activity supplies the content root for showCustomDialog; activity2 is asked to reload the
	 * list after a successful delete.
	 */
	Activity activity;Beneficiaries activity2;
	public GridViewAdapter8(Context mContext, int layoutResourceId, ArrayList<GridItem8> mGridData,Activity activity,Beneficiaries activity2) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.activity = activity;
		this.activity2 = activity2;
		this.mGridData = mGridData;
	}
	public void setGridData(ArrayList<GridItem8> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}
	/**
	 * Counts from mGridData rather than the superclass list, so the list passed to setGridData
	 * decides how many rows are drawn.
	 */
	@Override public int getCount() {
		return mGridData.size();
	}
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view; the cast requires mContext to be
		// an Activity.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvAccountName = (TextView) row.findViewById(R.id.tvAccountName);
			holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
			holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
			holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			
			holder.bttnTransfer = (Button) row.findViewById(R.id.bttnTransfer);
			holder.bttnValidate = (Button) row.findViewById(R.id.bttnValidate);
			holder.bttnDelete = (Button) row.findViewById(R.id.bttnDelete);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// The item is final so the listeners below capture it; they are reattached on every bind,
		// so a recycled row's buttons act on the item now shown.
		final GridItem8 item = mGridData.get(position);
		holder.tvAccountName.setText(item.getName());
		// Bank, IFSC and account go through Html.fromHtml, so markup in them is rendered, while
		// the name is set as plain text.
		holder.tvBank.setText(Html.fromHtml(item.getBank()));
		holder.tvIFSC.setText(Html.fromHtml(item.getIfsc()));
		holder.tvAccountNo.setText(Html.fromHtml(item.getAccount()));
		
		holder.bttnTransfer.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Intent myIntent = new Intent(mContext, TransferMoney.class);
		    	myIntent.putExtra("account", item.getAccount());
		    	myIntent.putExtra("ifsc", item.getIfsc());
		    	myIntent.putExtra("bank", item.getBank());
		    	myIntent.putExtra("id", item.getId());
		    	myIntent.putExtra("name", item.getName());
		    	myIntent.putExtra("bankid", item.getBankid());
		        mContext.startActivity(myIntent);
		    }
		});
		holder.bttnDelete.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	new AlertDialog.Builder(mContext)
				 .setTitle("Are you sure want to delete beneficiary?")
				 .setMessage(item.getName())
				 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) { 
						 // Credentials and the sender mobile are read from this preferences file
						 // when the URL is built.
						 SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); 
 						customProgress = CustomProgress.getInstance();
 						customProgress.showProgress(mContext,mContext.getString(R.string.title_pleasewait), false);
 						accountno = item.getAccount(); 
 						bank = item.getBank();
   				    	name = item.getName();
   				    	mobile = item.getMobile();
   				    	ifsc = item.getIfsc();
   				    	id = item.getId();
   				    	bankid = item.getBankid();
   				    	
   				    	
 						// The URL is built and the request started off the UI thread; an encoding
 						// exception here is only printed.
 						new Thread(new Runnable() { public void run() {		
 				         	try {
 				         		// The sender mobile and beneficiary id go through encodeParam, so
 				         		// a null value is sent as the text "null".
 				         		deleteBeneficiary(clsVariables.DomainUrl(getContext())+"deletebene.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+"&senderid="+encodeParam(SharedPrefs.getString("sendermobile",null))+"&beneid="+encodeParam(item.getId()));
 				         	  } catch (Exception ex) {
				         		  ex.printStackTrace(); }
					} }).start();
 					 
 				     
 				    	
				     } }).setNegativeButton("No", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            dialog.cancel();
				        }
				    }).show();
		    	
		    }
		});
		holder.bttnValidate.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	 new AlertDialog.Builder(mContext)
				 .setTitle("Are you sure want to verify beneficiary?")
				 .setMessage(item.getName())
				 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) { 
						 SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); 
 						customProgress = CustomProgress.getInstance();
 						customProgress.showProgress(mContext,mContext.getString(R.string.title_pleasewait), false);
 						accountno = item.getAccount(); 
 						bank = item.getBank();
   				    	name = item.getName();
   				    	mobile = item.getMobile();
   				    	ifsc = item.getIfsc();
   				    	id = item.getId();
   				    	bankid = item.getBankid();
   				    	
   				    	
 						new Thread(new Runnable() { public void run() {		
 				         	try {
 				         		// Unlike delete, verify sends the beneficiary's full details plus
 				         		// the bankid copied from the item just above.
 				         		verifyBeneficiary(clsVariables.DomainUrl(getContext())+"beneverify.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+"&mobile="+encodeParam(SharedPrefs.getString("sendermobile",null))+"&name="+encodeParam(item.getName())+"&bank="+encodeParam(item.getBank())+"&ifsc="+encodeParam(item.getIfsc())+"&accountno="+encodeParam(item.getAccount())+"&bankid="+encodeParam(bankid));
 				         	  } catch (Exception ex) {
				         		  ex.printStackTrace(); }
					} }).start();
 					 
 				     
 				    	
				     } }).setNegativeButton("No", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            dialog.cancel();
				        }
				    }).show();
		    }
		});
		return row;
	}
	String responseMobile="";
	/**
	 * The WebService callback stores the reply and posts what 0; if building the task throws, the
	 * exception message is posted as the reply instead, so the handler still hides the progress
	 * and shows the resulting parse error.
	 */
	private void deleteBeneficiary(String myurl) {
         try {
 			// The regex masks the password up to the next ampersand before logging, e.g.
 			// "Password=abc&senderid=9" becomes "Password=****&senderid=9".
 			System.out.println("output:........" + myurl.replaceAll("Password=[^&]*", "Password=****"));
 			WebService task = new WebService(mContext, myurl,new OnTaskDoneListener() {
				public void onTaskDone(String responseData) { 
					responseMobile=responseData;
					System.out.println(responseData);
					handler.sendEmptyMessage( 0 ); 
				 }		
				public void onError() { 
					Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
					customProgress.hideProgress();
 				 }
			}); task.execute();	
         } catch (Exception ex) {
        	 responseMobile=ex.getMessage();
        	 handler.sendEmptyMessage( 0 ); 
 		}
	}

	 // what 0: delete response (refreshes the list on success), what 1: verify response
	 Handler handler = new Handler() {
	        @Override public void handleMessage(Message msg) {
	            switch (msg.what) { case 0: 
	            customProgress.hideProgress();
		       	try { 
		       		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		            // The reply is turned into bytes with the platform default charset before the
		            // XML parse.
		            org.w3c.dom.Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
		            doc.getDocumentElement().normalize();
		            // Only the first data element is read; if there is none, the progress is
		            // hidden and nothing is shown.
		            NodeList listOfPersons = doc.getElementsByTagName("data");
		            if(listOfPersons.getLength()>0) { 
		            	Node firstPersonNode = listOfPersons.item(0);
	                      Element firstPersonElement = (Element)firstPersonNode;
		            	String strstatus=getValue("status", firstPersonElement);
	                    String strmessage=getValue("message", firstPersonElement); 
	                    
	                   
	                            // The match is exact and case-sensitive, so "success" falls into
	                            // the else branch, which shows the same message without the
	                            // refresh.
	                            if(strstatus.equals("Success")) {
	                            	showCustomDialog(strmessage);
	                            	SharedPreferences.Editor editor = SharedPrefs.edit();
                    				// commit writes the raw reply under "data" synchronously,
                    				// before the list is reloaded.
                    				editor.putString("data", responseMobile);  editor.commit();
	                            	activity2.getsearch();
	                            } else { showCustomDialog(strmessage); } 
		             }
		         }
		         catch (Exception ex) {  showCustomDialog(ex.getMessage());}
	                break;
	           
	           // Verify parses the reply the same way, but both outcomes only show the message;
	           // the list is not changed.
	           case 1: 
	        	   customProgress.hideProgress();
	      	       	try { 
	      	       		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	      	            org.w3c.dom.Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
	      	            doc.getDocumentElement().normalize();
	      	            NodeList listOfPersons = doc.getElementsByTagName("data");
	      	            if(listOfPersons.getLength()>0) { 
	      	            	Node firstPersonNode = listOfPersons.item(0);
	                        Element firstPersonElement = (Element)firstPersonNode;
	      	            	String strstatus=getValue("status", firstPersonElement);
	                        String strmessage=getValue("message", firstPersonElement); 
	        	                   
	        	                            if(strstatus.equals("Success")) {
	        	                            	showCustomDialog(strmessage);
	        	                            } else { showCustomDialog(strmessage); } 
	      		             }
	      		         }
	      		         catch (Exception ex) {  showCustomDialog(ex.getMessage());}
	        	                break;
	          		 }
	        }
	 };
	 /**
	  * Same flow as deleteBeneficiary, but the reply is posted as what 1.
	  */
	 private void verifyBeneficiary(String myurl) {
         try {
 			System.out.println("output:........" + myurl.replaceAll("Password=[^&]*", "Password=****"));
			WebService task = new WebService(mContext, myurl,new OnTaskDoneListener() {
				public void onTaskDone(String responseData) { 
					responseMobile=responseData;
					System.out.println(responseData);
					handler.sendEmptyMessage( 1 ); 
				 }		
				public void onError() { 
					Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
					customProgress.hideProgress();
				 }
			}); task.execute();	
         } catch (Exception ex) {
        	 responseMobile=ex.getMessage();
        	 handler.sendEmptyMessage( 1 ); 
 		}
	}
	 /**
	  * String.valueOf turns null into "null" before encoding, so this never passes null to
	  * URLEncoder.
	  */
	 private static String encodeParam(String value) throws UnsupportedEncodingException {
		 return URLEncoder.encode(String.valueOf(value), "UTF-8");
	 }
	 /**
	  * Returns the text of the first child of the first matching tag, or "" when that tag is
	  * empty; a missing tag throws, which the handler's catch shows as a dialog.
	  */
	 private static String getValue(String tag, Element element) {
	        NodeList	nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
	        Node node = nodeList.item(0);
	        String value="";
	        if(node!=null) { value = node.getNodeValue(); }
	        return value;
	 }
	 private void showCustomDialog(String messagetxt) {
			// The content root is used only for layout parameters during inflation; the view is
			// not attached to it.
			ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
			View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);
		    final TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
		    tvDialogText.setText(messagetxt);
		    Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
		    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
		    builder.setView(dialogView); final AlertDialog alertDialog = builder.create();
		    alertDialog.show();
		    buttonOk.setOnClickListener(new View.OnClickListener() { 
		        @Override
		        public void onClick(View v) {
		        	alertDialog.dismiss();
		        }
		    });
		}
	 /**
	  * Caches the row's view lookups in the row tag so a recycled row skips findViewById.
	  */
	 static class ViewHolder { 
		 TextView tvAccountName,tvBank,tvIFSC,tvAccountNo;
		 Button bttnTransfer, bttnValidate, bttnDelete;
	}
}
