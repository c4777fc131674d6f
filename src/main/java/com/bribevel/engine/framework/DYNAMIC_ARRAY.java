/*
 * ArrayList that mirrors its element count in the public Size field; only Add, Remove, Insert and
 * Clear update Size, so the inherited methods leave it unchanged.
 */
package com.bribevel.engine.framework;

import java.util.ArrayList;

public class DYNAMIC_ARRAY<TYPE> extends ArrayList<TYPE> {
	private static final long serialVersionUID = 7322534285531911501L;
	
	public int Size = 0;	
	
	public void Add( TYPE o ) {
		add( o );	
		Size = size();	
	}

	public void Remove( TYPE o ) {
		remove( o );	
		Size = size();			
	}
	
	public void Insert( TYPE o, int Position ) {
		add( Position, o );		
		Size++;			
	}		
	
	public void Clear(){
		clear();	
		Size = size();			
	}
	
}
