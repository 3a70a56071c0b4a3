// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.AccessCondition (no conditions used).
package com.microsoft.azure.storage;

public class AccessCondition {
}
