/*
 * Empty application base type; all behavior comes from CoreBase.
 */
package com.ralnozo.sjtvim;

public class AppBase extends com.common.base.core.CoreBase {
}
