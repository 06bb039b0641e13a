package com.evlalio.util;

/**
 * Turns source data of type S into a result of type R.
 */
public interface DataParser<R, S> {

	R parse(S data) throws ParseException;
}
