/*
 * Static access to the user's own id, read from the engine on each call, and to one shared
 * Contacts.
 */
package com.vc.data.contacts;

import com.vc.app.App;

public class MyProfile {
    private static final Contacts contacts = new Contacts();

    public static String getMyId() {
        return App.getManagers().getAppLogic().getJniManager().GetMyId();
    }

    public static Contacts getContacts() {
        return contacts;
    }
}
