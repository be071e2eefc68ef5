// Stand-in for the maker's core SDK (com.belrazo.core.meet.MeetCoreSession, not obtainable): the
// core's handle on a meet session. The manager only declares a field of this type.
package com.belrazo.core.meet;

public class MeetCoreSession {
}
