package com.rallato.tef;

/**
 * Reply of an operation on a card terminal. Each TEF client answers with its own subclass
 * (RetornoElgin, or the Cappta replies: approved, refused or pending), so callers tell the
 * outcome apart with instanceof.
 */
public abstract class RetornoTEF {

}
