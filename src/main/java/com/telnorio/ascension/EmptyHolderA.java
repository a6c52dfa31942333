package com.telnorio.ascension;

/* package */final class EmptyHolderA
{
}
