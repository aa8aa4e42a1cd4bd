// Stand-in for com.common.base.core.CoreBase, the base class of the app's AppBase from a common
// library that no registry serves. The app only creates it (no-argument) and calls nothing on it,
// so it is an empty base class.
package com.common.base.core;

public class CoreBase {
}
