// Stand-in for the Azure Storage SDK for Android com.microsoft.azure.storage.OperationContext (no settings used).
package com.microsoft.azure.storage;

public class OperationContext {
}
