/*
 * Holds the combined level, starting at 1, and the HTML prompt for one application check.
 */
package com.renmeno.network;

final class PolicyDecision
{
    final ApplicationPolicyThread owner;
    public int policy;
    public String message;
    
    PolicyDecision(final ApplicationPolicyThread owner) {
        this.owner = owner;
        this.policy = 1;
        this.message = null;
    }
}
