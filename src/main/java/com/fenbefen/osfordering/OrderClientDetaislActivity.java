/*
 * Lets the user edit an order's header details: reference, company, contact, email, postal and
 * delivery addresses, tax id and a no-tax flag. The caller sets the static EditItem before
 * starting this screen. onCreate copies its fields into the form. Save writes the form back into
 * that same object and closes, while Cancel closes without writing.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbefen.osfordering.data.OrderContent;

public class OrderClientDetaislActivity extends Activity {

	private Button bSaveDetails, bCancelDetails;
	private EditText Ereference, EordCompany, eordContact, eOrdEmail,
			eOrdAddress1, eOrdAddress2, eOrdAddress3, eOrdAddressPost,
			eOrdDel1, eOrdDel2, eOrdDel3, eOrdDelPost, eTaxid;
	private CheckBox cbnotax;
	/**
	 * Shared with the caller rather than passed in the Intent. Edits change this object in place,
	 * so the caller sees them once the screen finishes, and nothing here stores them anywhere
	 * else.
	 */
	public static OrderContent.OrderItem EditItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_client_detaisl);
		// getActionBar can return null, for example under a theme without an action bar, so it is
		// hidden only when present.
		if (getActionBar() != null)
			getActionBar().hide();
		bSaveDetails = (Button) findViewById(R.id.bSaveDetails);
		bCancelDetails = (Button) findViewById(R.id.bCancelDetails);
		cbnotax = (CheckBox) findViewById(R.id.cbNoTaxThisDoc);
		EordCompany = (EditText) findViewById(R.id.EordCompany);
		eordContact = (EditText) findViewById(R.id.eOrdContact);
		eOrdAddress1 = (EditText) findViewById(R.id.eOrdAddress1);
		eOrdAddress2 = (EditText) findViewById(R.id.eOrdAddress2);
		eOrdAddress3 = (EditText) findViewById(R.id.eOrdAddress3);
		eOrdAddressPost = (EditText) findViewById(R.id.eOrdAddressPost);
		eOrdEmail = (EditText) findViewById(R.id.eOrdEmail);
		eTaxid = (EditText) findViewById(R.id.etaxid);
		eOrdDel1 = (EditText) findViewById(R.id.eOrdDel1);
		eOrdDel2 = (EditText) findViewById(R.id.eOrdDel2);
		eOrdDel3 = (EditText) findViewById(R.id.eOrdDel3);
		eOrdDelPost = (EditText) findViewById(R.id.eOrdDelPost);
		Ereference = (EditText) findViewById(R.id.EordReference);
		// If setup fails, as when EditItem is gone after the process was killed, the screen closes.
		try {
			cbnotax.setChecked(EditItem.exclusive);
			Ereference.setText(EditItem.sreference);
			eordContact.setText(EditItem.contact);
			EordCompany.setText(EditItem.companyname);
			eOrdAddress1.setText(EditItem.Postal1);
			eOrdAddress2.setText(EditItem.Postal2);
			eOrdAddress3.setText(EditItem.Postal3);
			eOrdAddressPost.setText(EditItem.Postalcode);
			eOrdEmail.setText(EditItem.email);
			eOrdDel1.setText(EditItem.Deliver1);
			eOrdDel2.setText(EditItem.Deliver2);
			eOrdDel3.setText(EditItem.Deliver3);
			eOrdDelPost.setText(EditItem.Delivercode);
			eTaxid.setText(EditItem.taxid);

			// Every field is read back as a String, so a cleared box stores an empty string rather
			// than null, and the checkbox state goes into exclusive.
			bSaveDetails.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditItem.contact = eordContact.getText().toString();
					EditItem.sreference = Ereference.getText().toString();
					EditItem.companyname = EordCompany.getText().toString();
					EditItem.Postal1 = eOrdAddress1.getText().toString();
					EditItem.Postal2 = eOrdAddress2.getText().toString();
					EditItem.Postal3 = eOrdAddress3.getText().toString();
					EditItem.Postalcode = eOrdAddressPost.getText().toString();
					EditItem.email = eOrdEmail.getText().toString();
					EditItem.Deliver1 = eOrdDel1.getText().toString();
					EditItem.Deliver2 = eOrdDel2.getText().toString();
					EditItem.Deliver3 = eOrdDel3.getText().toString();
					EditItem.Delivercode = eOrdDelPost.getText().toString();
					EditItem.exclusive=cbnotax.isChecked();
					EditItem.taxid=eTaxid.getText().toString();
					finish();
				}
			});
			// EditItem keeps the values it had on entry, even if the user typed changes before
			// pressing Cancel.
			bCancelDetails.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception ex) {
			finish();
		}
	}
}
