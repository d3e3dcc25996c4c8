// Stand-in for Fabric's Kit, for running and testing here, where Fabric can't be had. It only
// marks what Fabric.with can be given.
package io.fabric.sdk.android;

public abstract class Kit {
}
