/*
 * Main emergency screen: a tap on the alert button, or an opening from the home-screen widget,
 * reloads the contacts from the database and, when there is at least one, shows a dialog counting
 * down from MAX_N seconds. A java.util.Timer fires RemindTask once a second, and
 * myViewUpdateHandler on the UI thread lowers n, rewrites the dialog and at zero calls sendSms.
 * The fields n, timer, lManager, location and alertDialog2 are shared by the buttons, the dialog
 * listeners, the handler and the location callback, and each stop path resets them. sendSms texts
 * every stored contact, adding the GPS fix if one arrived, and may open the dialler.
 */
package com.brararex.android.ice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import objects.Contact;

public class Urgence extends Activity implements View.OnClickListener, LocationListener{	
    Button buttonAlert,buttonHelp,buttonInfo,buttonHealth,buttonContact,buttonSettings;		
    /**
     * Static reference to the latest created instance; the handler casts it back to a
     * LocationListener to stop location updates.
     */
    public static Context CONTEXT;
    /**
     * Message codes for myViewUpdateHandler: 257 is one countdown tick, 258 is the dismissal of
     * the no-contact dialog.
     */
    protected static final int GUIUPDATEIDENTIFIER = 257;
    protected static final int GUIANNULESENDING = 258;    
    // DB
    DBAdapter myDB ;
    /**
     * Rebuilt by reloadContact on each alert and each send, so it follows the database at that
     * moment rather than at screen creation.
     */
    ArrayList<Contact> contacts;
    AlertDialog alertDialog2;
    Timer timer;
    /**
     * Countdown length in seconds; n holds the seconds left and goes back to MAX_N after each send
     * or cancel.
     */
    int MAX_N = 15;
    int n=MAX_N;
    public static boolean isPaidVersion = false;
    private LocationManager lManager;
    /**
     * Last GPS fix; stays null unless sendGps is on and a fix arrived before the send, in which
     * case sendSms appends it.
     */
    private Location location=null;
    /**
     * Text shown above the seconds in alertDialog2, kept so each tick can rebuild the message.
     */
    String sendMsg;		
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main);
        // Valeurs par défaut des messages SMS
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String strMessage = settings.getString("textMessage", "");
        // An empty or missing stored message is replaced by "SOS", so the SMS has a body by
        // default.
        if (strMessage.equals(""))
        {
        	SharedPreferences.Editor editeur=settings.edit();
        	editeur.putString("textMessage", "SOS");
        	editeur.commit();
        }
        // Permet de pouvoir charger le contexte depuis un autre contexte en statique
        CONTEXT = this;
        // Regarde si l'utilisateur vient du widget
        Intent intent = getIntent();
        // The widget sets the action "isAlert", so a tap on it starts the countdown as soon as the
        // screen opens. This runs before myDB is opened here, which works because sendAlert
        // opens it when it reloads the contacts; the same connection is then kept.
        if (intent.getAction().equals("isAlert"))
        	sendAlert();
        // Variables de la liste des contacts
        contacts = new ArrayList<Contact>();
        // On créé la base de données
        if (myDB == null) myDB = new DBAdapter(this).open();
        
        // Every button is routed to onClick, which tells them apart by object identity.
        buttonAlert = (Button)findViewById(R.id.buttonAlert);
        buttonAlert.setOnClickListener(this);        
        buttonHelp = (Button)findViewById(R.id.buttonHelp);
        buttonHelp.setOnClickListener(this);        
        buttonInfo = (Button)findViewById(R.id.buttonInfo);
        buttonInfo.setOnClickListener(this);        
        buttonHealth = (Button)findViewById(R.id.buttonHealth);
        buttonHealth.setOnClickListener(this);    
        buttonContact = (Button)findViewById(R.id.buttonContact);
        buttonContact.setOnClickListener(this);
        buttonSettings = (Button)findViewById(R.id.buttonSettings);
        buttonSettings.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		// Only the help button sets this; a non-empty value acts as a flag, since the dialog text
		// comes from R.string.helpmain.
		String helpIntent = "";
		if (v==buttonAlert)
		{
			sendAlert();					
		}
		else if (v==buttonHelp)
		{
			helpIntent = "Petit pop-up présentant brièvement l'appli, son fonctionnement et les fonctions derrière chaque bouton.";					
		}
		else if (v==buttonInfo)
		{
			Intent intent = new Intent(this,EcranInformations.class);
			startActivity(intent);					
		}
		else if (v == buttonHealth)
		{
			Intent intent = new Intent(this,EcranHealthRecord.class);
			startActivity(intent);					
		}
		else if (v == buttonContact)
		{
			Intent intent = new Intent(this,EcranContacts.class);
			startActivity(intent);					
		}
		else if (v == buttonSettings)
		{
			Intent intent = new Intent(this,EcranSettings.class);
			startActivity(intent);					
		}
		// Begin help
		if (!helpIntent.equals(""))
		{
			// The OK listener does nothing; pressing the button just closes the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle(getString(R.string.help));
	        alertDialog.setMessage(getString(R.string.helpmain));
	        alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                
	            }
	        });                     
	        alertDialog.show();
		}
		
	}

    private void sendAlert()
    {    	
    	// Recharge la liste des contacts
    	reloadContact();
    	// With no contacts no countdown starts and no SMS can go out; the user gets the nocontact
    	// dialog instead.
    	if (contacts.size() > 0)
    	{    
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        	boolean booleanGPS = settings.getBoolean("sendGps", false);
        	if (booleanGPS)
        	{
	        	lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        	// Asks for a fix every second with no minimum distance; onLocationChanged stops
	        	// the updates after the first fix, so one position is kept.
	        	lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        	}
    		alertDialog2 = new AlertDialog.Builder(this).create();
	        alertDialog2.setTitle("");
	        sendMsg = getString(R.string.sendMsg);
	        // Shown before the first tick; with n at 15 the text is the message followed by "15
	        // s.".
	        alertDialog2.setMessage(sendMsg+"\n"+String.valueOf(n)+" s.");
	        alertDialog2.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {	                
	            	// Cancel stops the countdown and the GPS and resets n, so the next alert starts
	            	// again from MAX_N.
	            	if (timer!=null) timer.cancel();
	            	timer = null;
	            	n = MAX_N;
	            	if (lManager != null) lManager.removeUpdates(Urgence.this);
	            }                
	        }); 
	        // Back, or a touch outside, closes the dialog; it stops the countdown as Cancel does.
	        alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	            	if (timer!=null) timer.cancel();
	            	timer = null;
	            	n = MAX_N;
	            	if (lManager != null) lManager.removeUpdates(Urgence.this);
	            }
	        });
	        alertDialog2.show();
	        // Drops a timer still running, for example after a second tap during a countdown, so
	        // only one task ticks n.
	        if (timer!=null) 
	        {
	        	timer.cancel();
	        	timer = null;
	        }
	        timer=new Timer();
	        // First tick after one second, then every second; 15 ticks bring n from 15 to 0, so
	        // the SMS go out about 15 seconds after the tap.
	        timer.schedule(new RemindTask(), 1000, 1000);    		
    	}
    	else
    	{
    		alertDialog2 = new AlertDialog.Builder(this).create();
	        alertDialog2.setTitle("");
	        sendMsg = getString(R.string.nocontact);
	        alertDialog2.setMessage(sendMsg);
	        alertDialog2.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {	                
	            	// Posts GUIANNULESENDING so the handler stops any location updates still
	            	// registered from an earlier alert.
	            	Message m = new Message();
					m.what=GUIANNULESENDING;
					Urgence.this.myViewUpdateHandler.sendMessage(m);
	            }                
	        }); 
	        alertDialog2.show();
    	}
    }
    public void sendSms()
    {
    	// Reloads so contacts added or removed during the countdown are taken into account.
    	reloadContact();

    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	String strMessage = settings.getString("textMessage", "");
    	boolean booleanCall = settings.getBoolean("callOnAlert", false);
    	String texttocall = settings.getString("phoneCall", ""); 
    	
    	// Coordinates are appended in decimal degrees, e.g. "SOS (Lat : 48.85 ; Long : 2.35)".
    	if (location !=null)
    	{
    		strMessage+=" (Lat : "+location.getLatitude()+" ; Long : "+location.getLongitude()+")";
    	}
        for (int i=0;i<contacts.size();i++)
        {    	        	
        	// Each send is wrapped on its own, so a failure for one number is printed and the loop
        	// goes on to the next contact.
        	try
    		{
        		SmsManager sm = SmsManager.getDefault();        	
        		sm.sendTextMessage(contacts.get(i).getPhone(), null, strMessage, null, null);
        	} 
        	catch (Exception e)
        	{
                e.printStackTrace();
            }        
        }
        // ACTION_DIAL only opens the dialler with the number filled in; the user still has to
        // place the call.
        if (booleanCall)
     	{
	        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + texttocall)); 
	        startActivity(intent);
     	}
        if (lManager != null)
        {
        	lManager.removeUpdates(this);
        }
    }    
    
    public void reloadContact()
    {
    	// Opens the database lazily, so this works even when called from onCreate before its own
    	// open step.
    	if (myDB == null) myDB = new DBAdapter(this).open();
    	// Each row is a map from column name to string value; id is parsed to int, so a
    	// non-numeric id throws NumberFormatException.
    	ArrayList<HashMap<String, String>> cns = myDB.rawQuery("SELECT * FROM contact");    	
    	contacts = new ArrayList<Contact>();
    	for (int i=0;i<cns.size();i++)
    	{
    		int id = Integer.parseInt(cns.get(i).get("id"));
    		String strName = cns.get(i).get("name");
    		String strPhone = cns.get(i).get("phone");
    		String strStatus = cns.get(i).get("status");
    		contacts.add(new Contact(id,strName,strPhone,strStatus));
    	}    	
    }
    
	@Override
    protected void onDestroy() {
        myDB.close();
        // A countdown dies with its screen; a widget alert starts again in the recreated one.
        if (timer!=null) timer.cancel();
        if (lManager != null)
        {
        	lManager.removeUpdates(this);
        }
        super.onDestroy();
    }

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		// One fix is enough for the message, so updates stop as soon as it arrives.
		lManager.removeUpdates(this);
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Runs on the Timer thread, which must not touch views, so it only posts a tick to the
	 * handler.
	 */
	class RemindTask extends TimerTask {
        public void run() {
          Message m = new Message();
	      m.what=GUIUPDATEIDENTIFIER;
	      myViewUpdateHandler.sendMessage(m);
        }
    }
	
	/**
	 * Created with the activity on its main thread, so handleMessage runs where the dialog can be
	 * changed.
	 */
	Handler myViewUpdateHandler = new Handler(){

		@Override
	    public void handleMessage(Message msg) {
	        switch(msg.what){
	    	    case GUIUPDATEIDENTIFIER:
	    	    {	    	    	
	    	    	// Example: from 15, the fifteenth tick sets n to 0; the dialog closes, the
	    	    	// timer stops, the SMS go out and n is back at 15 for the next alert.
	    	    	n=n-1;
	    	    	alertDialog2.setMessage(sendMsg+"\n"+String.valueOf(n)+" s.");
	    	    	if (n==0)
	    	    	{	    	    		
	    	    		// Closing through cancel rather than dismiss also runs the
	    	    		// OnCancelListener set in sendAlert.
	    	    		alertDialog2.cancel();
	    	    		if (timer!=null) timer.cancel();
	    	    		timer = null;
	    	    		sendSms();
	    	    		n=MAX_N;
	    	    	}
	    	    }break;
	    	    case GUIANNULESENDING:
	    	    {
	    	    	if (lManager != null)
	    	        {
	    	        	lManager.removeUpdates((LocationListener)CONTEXT);
	    	        }
	    	    }break;
	    	    default:
	    	    	break;
	        }
	        super.handleMessage(msg);
	    }
	};

	/**
	 * Leaving the screen stops GPS updates but not the timer, so the countdown can still end in a
	 * send, possibly without a position.
	 */
	@Override
	protected void onPause() {
		if (lManager != null)
        {
        	lManager.removeUpdates(this);
        }
		super.onPause();
	}
}
