package com.valvizo.pagecount.microsoft.emfspool;

// TODO Look into devmode parsing.
public class DevMode
{
}
