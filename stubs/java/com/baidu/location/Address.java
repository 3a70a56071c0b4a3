// Stand-in for Baidu's com.baidu.location.Address (location SDK); not the SDK itself.
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) { this.address = address; }
}
