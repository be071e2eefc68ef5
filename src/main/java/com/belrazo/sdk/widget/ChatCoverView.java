/*
 * Renders a chat item by passing its user binder to CoverViewUtil.apply; the three constructors
 * only forward to the base view.
 */
package com.belrazo.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.mepsdk.data.Identifiable;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.widget.CoverViewUtil;
import com.belrazo.mepsdk.widget.MXCoverView;

public class ChatCoverView extends MXCoverView
{
	public ChatCoverView( Context context )
	{
		super( context );
	}

	public ChatCoverView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public ChatCoverView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public void render( Identifiable item )
	{
		// Any Identifiable that is not an MEPChatImpl throws ClassCastException here, and a null
		// item throws NullPointerException.
		CoverViewUtil.apply( this, ( (MEPChatImpl) item ).getUserBinder() );
	}
}
