/*
 * A holder that can't be instantiated and declares no other members.
 */
package com.welsatra.camera.open.common.gtm;

public class ContainerHolderSingleton {
    
    private ContainerHolderSingleton() {
    }

}
