package com.rallato.cappta;

import com.rallato.tef.RetornoTEF;

/**
 * Reply of a Cappta operation: RetornoAprovado, RetornoRecusado, or RetornoPendente (a refusal
 * because an earlier transaction is still pending).
 */
public abstract class RetornoCappta extends RetornoTEF {

}
