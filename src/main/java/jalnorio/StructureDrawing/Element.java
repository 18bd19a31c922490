/*
 * Works out, for one element number, an atom's hydrogen count, charge, coordination limit and
 * validity from the bond totals it is given, and formats the results as labels. Each getter first
 * runs calculateAtomParameters, which overwrites the shared fields coordNum, nH, chrg, vlnc and
 * valid, and then reads them, so a result reflects only that call's arguments. Numbers outside a
 * fixed non-metal set take a metal path that reads the valence from ElementsPanel by index. The
 * rest follow per-group rules in a switch.
 */
package jalnorio.StructureDrawing;

class Element
{
    /**
     * The -10000 values mark a field as not yet computed; calculateAtomParameters replaces them.
     */
    int coordNum=-10000;//for simple molecules only
    int nH=-10000;
    int chrg=-10000;
    int vlnc=-10000;
    boolean valid=false;

    //own variables
    int nomber;

    Element(int nomber){this.nomber=nomber;}
    String getName()
    {
        return ElementsPanel.ElementShortName[ElementsPanel.AtomToIndex(nomber)];
    }
    static int getNomber(String name)
    {
        return ElementsPanel.ShortToAtom(name);
    }
    /**
     * Returns true only for element number 6 with a connection total above 1.
     */
    boolean isHidden(int numOfConn)//numOfConn=sum(lc.bond_type) [formally]
    {
        if(nomber==6)
        {
            return numOfConn>1;
        }
        else return false;
    }
   //checked for atoms with charge;
    //if charge was set by user, it will not be changed again
    boolean isValid(int numOfConn,int numOfDiffConn,int chrg,int vlnc,boolean chrgSet,boolean vlncSet)
    {
         calculateAtomParameters(numOfConn,numOfDiffConn,chrg,vlnc,chrgSet,vlncSet);
         return valid;
    }

    /**
     * Example: number 6 with a bond total of 2 and no charge gets vlnc 4 and nH 2, so this returns
     * the short name plus "H", and getIndex returns "2".
     */
    String getHName(int numOfConn,int numOfDiffConn,int chrg,int vlnc,boolean chrgSet,boolean vlncSet)
    {
        calculateAtomParameters(numOfConn,numOfDiffConn,chrg,vlnc,chrgSet,vlncSet);
        return getName()+(nH!=0?"H":"");
    }

    String getIndex(int numOfConn,int numOfDiffConn,int chrg,int vlnc,boolean chrgSet,boolean vlncSet)
    {
        calculateAtomParameters(numOfConn,numOfDiffConn,chrg,vlnc,chrgSet,vlncSet);

        if(nH>1) return Integer.toString(nH);
        else return null;
    }

    /**
     * Formats a charge: 1 gives "+", -1 gives "-", 2 gives "2+", -3 gives "3-", and 0 gives null.
     */
    String getReversed(int n)
    {
         if(n==1) return "+";
         else if(n==-1) return "-";
         else if(n>0) return n+"+";
         else if(n<0) return -n+"-";
         else return null;
    }

    //nextVal not less than curVal, loop,-1 if error
    int nextValenceIndex(int curVal)
    {
        return ElementsPanel.nextValenceIndex(ElementsPanel.AtomToIndex(nomber),curVal);
    }
    public int updateCharge(int brcount,int lcount,int chrg,int vlnc,boolean chrgSet, boolean vlncSet)
    {
        calculateAtomParameters(brcount,lcount,chrg,vlnc,chrgSet,vlncSet);

        return this.chrg;
    }
    //non-metals use the vlnc field here; the passed valence is only used for metals
    private synchronized void calculateAtomParameters(int brcount,int lcount,int chrg,int vlncIndex,
                                                      boolean chrgSet, boolean vlncSet)
    {
        // brcount is the bond-order total and lcount the number of distinct links, as the wrappers
        // pass numOfConn and numOfDiffConn. The method is synchronized because all callers share
        // the fields it writes.
        int nomber=this.nomber;
        boolean err=false;

        this.chrg=chrg;

        if(metal(nomber))
        {
            nH=0;
            // Coordination limit by number range: 2–3 give 4, 10–12 give 6, 56–70 and 88–102 give
            // 10, and any other number gives 8.
            if(nomber==2||nomber==3)
            {
                coordNum=4;
            }
            else if(nomber>=10&&nomber<=12)
            {
                coordNum=6;
            }
            else if(nomber>=56&&nomber<=70
                    ||nomber>=88&&nomber<=102)
            {
                coordNum=10;
            }
            else
            {
                coordNum=8;
            }

            // Metals carry no hydrogens, and their charge is the valence at vlncIndex minus the
            // bond total, so valence 2 with one single bond gives +1. This path ignores chrgSet
            // and skips the charge-size check.
            this.chrg=ElementsPanel.GetValence(ElementsPanel.AtomToIndex(this.nomber),vlncIndex)-brcount;
            valid=true;
            if(lcount>coordNum) valid=false;
            return;
        }

        //end of metals' block

        if(chrgSet==false)this.chrg=0;
        // Every number that reaches this switch is one of the non-metal numbers in metal(int), so
        // each matches a case. When vlncSet is true, the vlnc field keeps its current value.
        switch(nomber&0x7F)//modulo 128 [gives appropriate result]
        {
        case 1:
            if(vlncSet==false) vlnc=1;
            coordNum=1;
            nH=vlnc-brcount-Math.abs(this.chrg);
            // Going over the valence always sets err here: an uncharged atom gets
            // chrg=vlnc-brcount, which is negative, so the recomputed nH is twice that. For
            // example, vlnc 1 with brcount 2 gives chrg -1 and nH -2.
            if(nH<0)
            {
                if(chrgSet==false)
                {
                    this.chrg=vlnc-brcount;
                    nH=vlnc-brcount-Math.abs(this.chrg);
                    if(nH<0) err=true;
                }
                else err=true;
                nH=0;
            }
            break;
        case 5:
            if(vlncSet==false)vlnc=3;
            coordNum=4;
            // The charge is subtracted without abs, and an overflow becomes a negative charge with
            // no err. Brcount 4 gives chrg -1 and nH 0, while brcount 5 gives chrg -2, which the
            // final size check rejects.
            nH=vlnc-brcount-this.chrg;
            if(nH<0)
            {
                if(chrgSet==false)
                {
                    this.chrg=vlnc-brcount;
                }
                else err=true;
                nH=0;
            }
            break;
        case 6:
        case 14:
        case 32:
        case 50:
        case 82:
            if(vlncSet==false)vlnc=4;
            coordNum=4;
            nH=vlnc-brcount-Math.abs(this.chrg);
            if(nH<0)
            {
                if(chrgSet==false)
                {
                    this.chrg=vlnc-brcount;
                    nH=vlnc-brcount-Math.abs(this.chrg);
                    if(nH<0) err=true;
                }
                else err=true;
                nH=0;
            }
            break;
        case 7:
            if(vlncSet==false)vlnc=3;
            coordNum=4;
            // A positive user charge adds a hydrogen slot here. An overflow becomes a positive
            // charge, so vlnc 3 with brcount 4 gives chrg +1 and nH 0.
            nH=vlnc-brcount+this.chrg;
            if(nH<0)
            {
                if(chrgSet==false)
                {
                    this.chrg=brcount-vlnc; //no abs
                }
                else err=true;
                nH=0;
            }
            break;
        case 8:
            if(vlncSet==false)vlnc=2;
            coordNum=4;
            nH=vlnc-brcount+this.chrg;
            if(nH<0)
            {
                if(chrgSet==false)
                {
                    this.chrg=brcount-vlnc; //no abs
                }
                else err=true;
                nH=0;
            }
            break;
        case 9:
            if(vlncSet==false) vlnc=1;
            coordNum=4;
            nH=vlnc-brcount+this.chrg;
            if(nH<0)
            {
                if(chrgSet==false)
                {
                    this.chrg=brcount-vlnc; //no abs
                }
                else err=true;
                nH=0;
            }
            break;
        case 15:
        case 33:
            coordNum=6;
            // Up to four bonds use valence 3. Beyond that, valence 5 applies with no hydrogens and
            // a derived charge: brcount 5 gives 0 and brcount 6 gives -1.
            if(brcount<=4)
            {
                if(vlncSet==false)vlnc=3; /*in case of user set's val*/
                nH=vlnc-brcount+this.chrg;
                if(nH<0)
                {
                    if(chrgSet==false)
                    {
                        this.chrg=brcount-vlnc; //no abs
                    }
                    else err=true;
                    nH=0;
                }
            }
            else
            {
                if(vlncSet==false) vlnc=5;
                nH=0;
                if(chrgSet==false){this.chrg=vlnc-brcount;}
            }
            break;
        case 16:
        case 34:
        case 52:
            coordNum=6;
            // Up to 3 bonds use valence 2. From 4 to 5 bonds, valence 4 applies with charge
            // brcount-vlnc, so 5 gives +1. At 6 or more, valence 6 applies with charge
            // vlnc-brcount, so 7 gives -1.
            if(brcount<=3)
            {
                if(vlncSet==false)vlnc=2;
                nH=vlnc-brcount+this.chrg;
                if(nH<0)
                {
                    if(chrgSet==false)
                    {
                        this.chrg=brcount-vlnc; //no abs
                    }
                    else err=true;
                    nH=0;
                }
            }
            else if(brcount<=5)
            {
                if(vlncSet==false)vlnc=4;
                nH=0;
                if(chrgSet==false)this.chrg=brcount-vlnc;
            }
            else
            {
                if(vlncSet==false)vlnc=6;
                nH=0;
                if(chrgSet==false)this.chrg=vlnc-brcount;
            }
            break;
        case 17:
        case 35:
        case 53:
            coordNum=6;
            // Bands are valence 1 up to 2 bonds, 3 for 3–4, 5 for 5–6 and 7 above. Past the first
            // band the charge is brcount-vlnc, so brcount 4 gives +1.
            if(brcount<=2)
            {
                if(vlncSet==false)vlnc=1;
                nH=vlnc-brcount+this.chrg;
                if(nH<0)
                {
                    if(chrgSet==false)
                    {
                        this.chrg=brcount-vlnc; //no abs
                    }
                    else err=true;
                    nH=0;
                }
            }
            else if(brcount<=4)
            {
                if(vlncSet==false)vlnc=3;
                nH=0;
                if(chrgSet==false)this.chrg=brcount-vlnc;
            }
            else if(brcount<=6)
            {
                if(vlncSet==false)vlnc=5;
                nH=0;
                if(chrgSet==false)this.chrg=brcount-vlnc;
            }
            else
            {
                if(vlncSet==false)vlnc=7;
                nH=0;
                if(chrgSet==false)this.chrg=brcount-vlnc;
            }
            break;
        }

        // The atom is valid only if the link count is within coordNum, the charge is at most 1 in
        // size, and the switch set no err.
        valid=true;
        if(lcount>coordNum) valid=false;
        if(Math.abs(this.chrg)>1) valid=false;

        if(err==true) valid=false;
    }
    boolean metal()
    {
        return metal(nomber);
    }
    /**
     * Masks to the low seven bits, then returns false for the 18 listed numbers and true for all
     * others. The same set decides which path calculateAtomParameters takes.
     */
    boolean metal(int nom)
    {
        switch(nom&0x7F)
        {
        case 1:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 14:
        case 15:
        case 16:
        case 17:
        case 32:
        case 33:
        case 34:
        case 35:
        case 50:
        case 52:
        case 53:
        case 82: return false;
        default: return true;
        }
    }
}
