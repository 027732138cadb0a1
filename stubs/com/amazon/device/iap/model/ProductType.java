// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): only what the project calls.
package com.amazon.device.iap.model;

public enum ProductType
{
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
