// Stand-in for com.google.android.ump.FormError of Google's User Messaging Platform (consent SDK),
// which no registry serves. The app calls none of its members.
package com.google.android.ump;

public class FormError {
}
