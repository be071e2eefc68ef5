/*
 * Subclasses LiveMeetPageFragment without adding or overriding anything, so it behaves exactly
 * like it.
 */
package com.belrazo.binder.ui.meet;

public class MeetFragment2 extends LiveMeetPageFragment {


}
