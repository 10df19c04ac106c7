/*
 * The two sources a selection snapshot can give a weapon; only WOC_REMASTERED leads to P1nero
 * mixins being pruned or stacks rejected.
 */
package garmera.wocp1nero;

public enum Source {
    P1NERO,
    WOC_REMASTERED;
}
