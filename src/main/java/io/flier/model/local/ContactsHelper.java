/*
 * Reads the device address book into contact holders and flattens them into invite entries.
 * addContactsToArray walks the contacts provider, queries phone numbers and email addresses for
 * each contact, and keeps only contacts with at least one of them. getContacts turns each kept
 * contact into one InviteABContact per email and per phone number, numbering them with a
 * per-instance counter that it resets to 0 on each call.
 */
package io.flier.model.local;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import io.flier.model.domains.ContactHolder;
import io.flier.model.domains.InviteABContact;

import java.util.ArrayList;
import java.util.List;

public class ContactsHelper {

    /**
     * Appends to the given list when one is passed, otherwise to a new list; without a context or
     * READ_CONTACTS permission the list is returned with nothing added.
     */
    public static List<ContactHolder> addContactsToArray(@Nullable Context context, @Nullable List<ContactHolder> contactHolder) {


        List<ContactHolder> contactHolderList;
        if (contactHolder!=null) {
            contactHolderList = contactHolder;
        } else {
            contactHolderList = new ArrayList<>();
        }



        if (context!=null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED) {

            // Null projection and selection return every column of every contact; the cursor is
            // null-checked because the resolver can return null.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor!=null) {
                while (cursor.moveToNext()) {
                    ContactHolder holder = new ContactHolder();
                    // The contact _ID links this row to its phone and email rows through their
                    // CONTACT_ID column.
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    holder.setName(name);
                    holder.setIsFlierContact(false);

                    List<String> phoneNumbers = new ArrayList<>();
                    List<String> emails = new ArrayList<>();

                    // HAS_PHONE_NUMBER is read as a string and parsed; the phone table is queried
                    // only when it is above 0, which saves a query for contacts without numbers.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        if (pCur!=null) {
                            while (pCur.moveToNext()) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneNumbers.add(phoneNo);
                            }
                            // Phone numbers are set only when the phone query ran and returned a
                            // cursor; otherwise setPhoneNumbers is never called for this holder,
                            // which getContacts covers with its null check.
                            holder.setPhoneNumbers(phoneNumbers);
                            pCur.close();
                        }
                    }


                    // Emails are queried for every contact regardless of any flag; the DATA column
                    // holds the address.
                    Cursor emailCur = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    if (emailCur!=null) {
                        while (emailCur.moveToNext()) {
                            String email = emailCur.getString(
                                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emails.add(email);
                        }
                        emailCur.close();
                    }
                    holder.setEmails(emails);
                    // Contacts with neither a phone number nor an email are left out of the list.
                    if (phoneNumbers.size()>0 || emails.size()>0) {
                        contactHolderList.add(holder);
                    }
                }
                cursor.close();
            }
        }
        return contactHolderList;
    }


    /**
     * Instance counter behind getNextId; getContacts resets it so ids restart at 0 on each call.
     */
    private int fictiveId = 0;

    /**
     * Returns the current value and then advances, so successive calls give 0, 1, 2 and so on.
     */
    public int getNextId() {
        int returner = fictiveId;
        fictiveId++;
        return returner;
    }


    /**
     * For each contact, emails come before phone numbers; e.g. a contact with two emails and one
     * phone gets ids 0 and 1 for the emails and 2 for the phone, and the next contact continues at
     * 3.
     */
    public List<InviteABContact> getContacts (Context context) {
        List<ContactHolder> holders = addContactsToArray(context,null);
        List<InviteABContact> contacts = new ArrayList<>();
        fictiveId = 0;
        for (ContactHolder holder : holders) {

            if (holder.getEmails()!=null ) {
                for (String email:holder.getEmails()) {
                    InviteABContact contact = new InviteABContact();
                    contact.setName(holder.getName());
                    contact.setEmail(email);
                    contact.setFictiveId(getNextId());
                    contacts.add(contact);
                }

            }

            if (holder.getPhoneNumbers()!=null) {
                for (String phone : holder.getPhoneNumbers()) {
                    InviteABContact contact = new InviteABContact();
                    contact.setName(holder.getName());
                    contact.setPhone(phone);
                    contact.setFictiveId(getNextId());
                    contacts.add(contact);
                }
            }

        }
        return contacts;
    }
}
