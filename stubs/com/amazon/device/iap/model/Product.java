// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): only what the project calls.
package com.amazon.device.iap.model;

public final class Product
{
    private final String m_sku;
    private final ProductType m_type;
    private final String m_price;
    private final String m_title;
    private final String m_description;

    public Product (String sku, ProductType type, String price, String title, String description)
    {
        m_sku = sku;
        m_type = type;
        m_price = price;
        m_title = title;
        m_description = description;
    }

    public String getSku ()
    {
        return m_sku;
    }

    public ProductType getProductType ()
    {
        return m_type;
    }

    public String getPrice ()
    {
        return m_price;
    }

    public String getTitle ()
    {
        return m_title;
    }

    public String getDescription ()
    {
        return m_description;
    }
}
