package com.quadelor.impressoraFiscal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ImpressoraFiscalBematech extends ImpressoraFiscal {

    /**
     * This method builds the last reduction as a key-value map. It combines the COO range, the GT
     * range, the gross sale and the comma-separated record from getDadosUltimaReducaoMFD. Any
     * malformed field throws instead of yielding a partial map, except the date, which falls back
     * to the current time.
     */
    @Override
    public Map<String, Object> getDadosUltimaReducaoMFDToMap() {
        // Earlier error state is cleared at the start, so whatever errors exist after the call
        // come only from this read.
        clearErrors();
        // Every value is stored under a fixed string key. Integers, Doubles, Characters, a String
        // and a Date share one map, so callers must cast by key.
        Map<String, Object> dadosReducaoZ = new HashMap<String, Object>();

        // The COO range is read and split before the reduction data. It must hold two
        // comma-separated integers, because indexes 0 and 1 are read with no length check. With
        // fewer than two fields this throws ArrayIndexOutOfBoundsException, and a non-numeric
        // field throws NumberFormatException.
        String[] inicioFimCOOsMFD = getInicioFimCOOsMFD().split(Pattern.quote(","));

        Integer primeiroCupom = Integer.valueOf(inicioFimCOOsMFD[0]);
        Integer ultimoCupom = Integer.valueOf(inicioFimCOOsMFD[1]);

        // A null reduction result ends the method with null. Callers must handle a null map as
        // well as a filled one.
        String reducaoMFD = getDadosUltimaReducaoMFD();
        if (reducaoMFD == null)
            return null;
        // At least 37 comma-separated fields are expected, because indexes up to 36 are read. A
        // shorter record throws ArrayIndexOutOfBoundsException at the first missing index.
        String[] dados = reducaoMFD.split(Pattern.quote(","));
        // Indexes 0 to 9 and 12 to 14 are plain integers. Leading zeros are accepted, but any
        // non-digit text throws NumberFormatException and aborts the whole map.
        Integer modoReducaoZ = Integer.valueOf(dados[0]);
        Integer cro = Integer.valueOf(dados[1]);
        Integer crz = Integer.valueOf(dados[2]);
        Integer coo = Integer.valueOf(dados[3]);
        Integer gnf = Integer.valueOf(dados[4]);
        Integer ccf = Integer.valueOf(dados[5]);
        Integer grg = Integer.valueOf(dados[6]);
        Integer cFitaEmita = Integer.valueOf(dados[7]);
        Integer cnfCan = Integer.valueOf(dados[8]);
        Integer ccfCan = Integer.valueOf(dados[9]);
        // Contadores de 4 digitos concatenados em um unico campo
        Integer cenf01 = Integer.valueOf(dados[10].substring(0, 4));
        Integer cenf02 = Integer.valueOf(dados[10].substring(4, 8));
        Integer cenf03 = Integer.valueOf(dados[10].substring(8, 12));
        Integer cenf04 = Integer.valueOf(dados[10].substring(12, 16));
        Integer cenf05 = Integer.valueOf(dados[10].substring(16, 20));
        Integer cenf06 = Integer.valueOf(dados[10].substring(20, 24));
        Integer cenf07 = Integer.valueOf(dados[10].substring(24, 28));
        Integer cenf08 = Integer.valueOf(dados[10].substring(28, 32));
        Integer cenf09 = Integer.valueOf(dados[10].substring(32, 36));
        Integer cenf10 = Integer.valueOf(dados[10].substring(36, 40));
        Integer cenf11 = Integer.valueOf(dados[10].substring(40, 44));
        Integer cenf12 = Integer.valueOf(dados[10].substring(44, 48));
        Integer cenf13 = Integer.valueOf(dados[10].substring(48, 52));
        Integer cenf14 = Integer.valueOf(dados[10].substring(52, 56));
        Integer cenf15 = Integer.valueOf(dados[10].substring(56, 60));
        Integer cenf16 = Integer.valueOf(dados[10].substring(60, 64));
        Integer cenf17 = Integer.valueOf(dados[10].substring(64, 68));
        Integer cenf18 = Integer.valueOf(dados[10].substring(68, 72));
        Integer cenf19 = Integer.valueOf(dados[10].substring(72, 76));
        Integer cenf20 = Integer.valueOf(dados[10].substring(76, 80));
        Integer cenf21 = Integer.valueOf(dados[10].substring(80, 84));
        Integer cenf22 = Integer.valueOf(dados[10].substring(84, 88));
        Integer cenf23 = Integer.valueOf(dados[10].substring(88, 92));
        Integer cenf24 = Integer.valueOf(dados[10].substring(92, 96));
        Integer cenf25 = Integer.valueOf(dados[10].substring(96, 100));
        Integer cenf26 = Integer.valueOf(dados[10].substring(100, 104));
        Integer cenf27 = Integer.valueOf(dados[10].substring(104, 108));
        Integer cenf28 = Integer.valueOf(dados[10].substring(108, 112));
        Integer cenf29 = Integer.valueOf(dados[10].substring(112, 116));
        Integer cenf30 = Integer.valueOf(dados[10].substring(116, 120));
        // This follows the same packing as field 10: 30 slots of 4 digits, from offset 0 to offset
        // 120.
        Integer cer01 = Integer.valueOf(dados[11].substring(0, 4));
        Integer cer02 = Integer.valueOf(dados[11].substring(4, 8));
        Integer cer03 = Integer.valueOf(dados[11].substring(8, 12));
        Integer cer04 = Integer.valueOf(dados[11].substring(12, 16));
        Integer cer05 = Integer.valueOf(dados[11].substring(16, 20));
        Integer cer06 = Integer.valueOf(dados[11].substring(20, 24));
        Integer cer07 = Integer.valueOf(dados[11].substring(24, 28));
        Integer cer08 = Integer.valueOf(dados[11].substring(28, 32));
        Integer cer09 = Integer.valueOf(dados[11].substring(32, 36));
        Integer cer10 = Integer.valueOf(dados[11].substring(36, 40));
        Integer cer11 = Integer.valueOf(dados[11].substring(40, 44));
        Integer cer12 = Integer.valueOf(dados[11].substring(44, 48));
        Integer cer13 = Integer.valueOf(dados[11].substring(48, 52));
        Integer cer14 = Integer.valueOf(dados[11].substring(52, 56));
        Integer cer15 = Integer.valueOf(dados[11].substring(56, 60));
        Integer cer16 = Integer.valueOf(dados[11].substring(60, 64));
        Integer cer17 = Integer.valueOf(dados[11].substring(64, 68));
        Integer cer18 = Integer.valueOf(dados[11].substring(68, 72));
        Integer cer19 = Integer.valueOf(dados[11].substring(72, 76));
        Integer cer20 = Integer.valueOf(dados[11].substring(76, 80));
        Integer cer21 = Integer.valueOf(dados[11].substring(80, 84));
        Integer cer22 = Integer.valueOf(dados[11].substring(84, 88));
        Integer cer23 = Integer.valueOf(dados[11].substring(88, 92));
        Integer cer24 = Integer.valueOf(dados[11].substring(92, 96));
        Integer cer25 = Integer.valueOf(dados[11].substring(96, 100));
        Integer cer26 = Integer.valueOf(dados[11].substring(100, 104));
        Integer cer27 = Integer.valueOf(dados[11].substring(104, 108));
        Integer cer28 = Integer.valueOf(dados[11].substring(108, 112));
        Integer cer29 = Integer.valueOf(dados[11].substring(112, 116));
        Integer cer30 = Integer.valueOf(dados[11].substring(116, 120));
        Integer cdc = Integer.valueOf(dados[12]);
        Integer cdcNEmit = Integer.valueOf(dados[13]);
        Integer cdcCan = Integer.valueOf(dados[14]);
        // Valores monetarios com duas casas decimais implicitas
        Double gt = Double.valueOf(dados[15].substring(0, 16) + "." + dados[15].substring(16, 18));
        String[] inicioFimGTsMFD = getInicioFimGTsMFD().split(Pattern.quote(","));
        // Only the second element of the GT range is used. The 18-character layout is the same as
        // GT: "000000000000012345" gives "0000000000000123" + "." + "45", which is 123.45.
        Double gtFim = Double.valueOf(inicioFimGTsMFD[1].substring(0, 16) + "." + inicioFimGTsMFD[1].substring(16, 18));
        // vendaBruta goes into the map as a String, not a number, so readers of this key must
        // parse it themselves.
        String vendaBruta = getVendaBruta().toString();
        // Field 16 is 16 slots of 14 characters, each holding 12 integer digits and 2 implicit
        // decimals. Slot n starts at (n-1)*14, so slot 16 spans 210 to 224 and the field must be
        // at least 224 characters long.
        Double ttParcTrib01 = Double.valueOf(dados[16].substring(0, 12) + "." + dados[16].substring(12, 14));
        Double ttParcTrib02 = Double.valueOf(dados[16].substring(14, 26) + "." + dados[16].substring(26, 28));
        Double ttParcTrib03 = Double.valueOf(dados[16].substring(28, 40) + "." + dados[16].substring(40, 42));
        Double ttParcTrib04 = Double.valueOf(dados[16].substring(42, 54) + "." + dados[16].substring(54, 56));
        Double ttParcTrib05 = Double.valueOf(dados[16].substring(56, 68) + "." + dados[16].substring(68, 70));
        Double ttParcTrib06 = Double.valueOf(dados[16].substring(70, 82) + "." + dados[16].substring(82, 84));
        Double ttParcTrib07 = Double.valueOf(dados[16].substring(84, 96) + "." + dados[16].substring(96, 98));
        Double ttParcTrib08 = Double.valueOf(dados[16].substring(98, 110) + "." + dados[16].substring(110, 112));
        Double ttParcTrib09 = Double.valueOf(dados[16].substring(112, 124) + "." + dados[16].substring(124, 126));
        Double ttParcTrib10 = Double.valueOf(dados[16].substring(126, 138) + "." + dados[16].substring(138, 140));
        Double ttParcTrib11 = Double.valueOf(dados[16].substring(140, 152) + "." + dados[16].substring(152, 154));
        Double ttParcTrib12 = Double.valueOf(dados[16].substring(154, 166) + "." + dados[16].substring(166, 168));
        Double ttParcTrib13 = Double.valueOf(dados[16].substring(168, 180) + "." + dados[16].substring(180, 182));
        Double ttParcTrib14 = Double.valueOf(dados[16].substring(182, 194) + "." + dados[16].substring(194, 196));
        Double ttParcTrib15 = Double.valueOf(dados[16].substring(196, 208) + "." + dados[16].substring(208, 210));
        Double ttParcTrib16 = Double.valueOf(dados[16].substring(210, 222) + "." + dados[16].substring(222, 224));
        // The rates come from field 35, not from the field after 16. Each 4-character slot is 2
        // integer digits plus 2 decimals, so "1800" becomes 18.00. Sixteen slots need at least 64
        // characters.
        Double aliqTrib01 = Double.valueOf(dados[35].substring(0, 2) + "." + dados[35].substring(2, 4));
        Double aliqTrib02 = Double.valueOf(dados[35].substring(4, 6) + "." + dados[35].substring(6, 8));
        Double aliqTrib03 = Double.valueOf(dados[35].substring(8, 10) + "." + dados[35].substring(10, 12));
        Double aliqTrib04 = Double.valueOf(dados[35].substring(12, 14) + "." + dados[35].substring(14, 16));
        Double aliqTrib05 = Double.valueOf(dados[35].substring(16, 18) + "." + dados[35].substring(18, 20));
        Double aliqTrib06 = Double.valueOf(dados[35].substring(20, 22) + "." + dados[35].substring(22, 24));
        Double aliqTrib07 = Double.valueOf(dados[35].substring(24, 26) + "." + dados[35].substring(26, 28));
        Double aliqTrib08 = Double.valueOf(dados[35].substring(28, 30) + "." + dados[35].substring(30, 32));
        Double aliqTrib09 = Double.valueOf(dados[35].substring(32, 34) + "." + dados[35].substring(34, 36));
        Double aliqTrib10 = Double.valueOf(dados[35].substring(36, 38) + "." + dados[35].substring(38, 40));
        Double aliqTrib11 = Double.valueOf(dados[35].substring(40, 42) + "." + dados[35].substring(42, 44));
        Double aliqTrib12 = Double.valueOf(dados[35].substring(44, 46) + "." + dados[35].substring(46, 48));
        Double aliqTrib13 = Double.valueOf(dados[35].substring(48, 50) + "." + dados[35].substring(50, 52));
        Double aliqTrib14 = Double.valueOf(dados[35].substring(52, 54) + "." + dados[35].substring(54, 56));
        Double aliqTrib15 = Double.valueOf(dados[35].substring(56, 58) + "." + dados[35].substring(58, 60));
        Double aliqTrib16 = Double.valueOf(dados[35].substring(60, 62) + "." + dados[35].substring(62, 64));
        // The rate types come from isTipoAliq by position 1 to 16, not from the parsed record.
        // Position n lines up with aliqTribn and ttParcTribn.
        Character tipoAliq01 = isTipoAliq(1);
        Character tipoAliq02 = isTipoAliq(2);
        Character tipoAliq03 = isTipoAliq(3);
        Character tipoAliq04 = isTipoAliq(4);
        Character tipoAliq05 = isTipoAliq(5);
        Character tipoAliq06 = isTipoAliq(6);
        Character tipoAliq07 = isTipoAliq(7);
        Character tipoAliq08 = isTipoAliq(8);
        Character tipoAliq09 = isTipoAliq(9);
        Character tipoAliq10 = isTipoAliq(10);
        Character tipoAliq11 = isTipoAliq(11);
        Character tipoAliq12 = isTipoAliq(12);
        Character tipoAliq13 = isTipoAliq(13);
        Character tipoAliq14 = isTipoAliq(14);
        Character tipoAliq15 = isTipoAliq(15);
        Character tipoAliq16 = isTipoAliq(16);
        // The field indexes here are not in reading order. ICMS uses 17, 18 and 19, then 23 for
        // discount, 25 for increase and 27 for cancellation. The matching ISSQN totals sit at 20,
        // 21, 22, 24, 26 and 28. Each is a single 14-character value, for example "00000000012345"
        // becomes 123.45.
        Double ttIICMS = Double.valueOf(dados[17].substring(0, 12) + "." + dados[17].substring(12, 14));
        Double ttNICMS = Double.valueOf(dados[18].substring(0, 12) + "." + dados[18].substring(12, 14));
        Double ttFICMS = Double.valueOf(dados[19].substring(0, 12) + "." + dados[19].substring(12, 14));
        Double ttDescICMS = Double.valueOf(dados[23].substring(0, 12) + "." + dados[23].substring(12, 14));
        Double ttAcreICMS = Double.valueOf(dados[25].substring(0, 12) + "." + dados[25].substring(12, 14));
        Double ttCancICMS = Double.valueOf(dados[27].substring(0, 12) + "." + dados[27].substring(12, 14));
        Double ttIISSQN = Double.valueOf(dados[20].substring(0, 12) + "." + dados[20].substring(12, 14));
        Double ttNISSQN = Double.valueOf(dados[21].substring(0, 12) + "." + dados[21].substring(12, 14));
        Double ttFISSQN = Double.valueOf(dados[22].substring(0, 12) + "." + dados[22].substring(12, 14));
        Double ttDescISSQN = Double.valueOf(dados[24].substring(0, 12) + "." + dados[24].substring(12, 14));
        Double ttAcreISSQN = Double.valueOf(dados[26].substring(0, 12) + "." + dados[26].substring(12, 14));
        Double ttCancISSQN = Double.valueOf(dados[28].substring(0, 12) + "." + dados[28].substring(12, 14));
        // Field 29 uses the same 14-character slots as field 16, but it has 28 of them, so it
        // needs at least 392 characters. Slot 28 spans 378 to 392.
        Double ttParcialNIcms01 = Double.valueOf(dados[29].substring(0, 12) + "." + dados[29].substring(12, 14));
        Double ttParcialNIcms02 = Double.valueOf(dados[29].substring(14, 26) + "." + dados[29].substring(26, 28));
        Double ttParcialNIcms03 = Double.valueOf(dados[29].substring(28, 40) + "." + dados[29].substring(40, 42));
        Double ttParcialNIcms04 = Double.valueOf(dados[29].substring(42, 54) + "." + dados[29].substring(54, 56));
        Double ttParcialNIcms05 = Double.valueOf(dados[29].substring(56, 68) + "." + dados[29].substring(68, 70));
        Double ttParcialNIcms06 = Double.valueOf(dados[29].substring(70, 82) + "." + dados[29].substring(82, 84));
        Double ttParcialNIcms07 = Double.valueOf(dados[29].substring(84, 96) + "." + dados[29].substring(96, 98));
        Double ttParcialNIcms08 = Double.valueOf(dados[29].substring(98, 110) + "." + dados[29].substring(110, 112));
        Double ttParcialNIcms09 = Double.valueOf(dados[29].substring(112, 124) + "." + dados[29].substring(124, 126));
        Double ttParcialNIcms10 = Double.valueOf(dados[29].substring(126, 138) + "." + dados[29].substring(138, 140));
        Double ttParcialNIcms11 = Double.valueOf(dados[29].substring(140, 152) + "." + dados[29].substring(152, 154));
        Double ttParcialNIcms12 = Double.valueOf(dados[29].substring(154, 166) + "." + dados[29].substring(166, 168));
        Double ttParcialNIcms13 = Double.valueOf(dados[29].substring(168, 180) + "." + dados[29].substring(180, 182));
        Double ttParcialNIcms14 = Double.valueOf(dados[29].substring(182, 194) + "." + dados[29].substring(194, 196));
        Double ttParcialNIcms15 = Double.valueOf(dados[29].substring(196, 208) + "." + dados[29].substring(208, 210));
        Double ttParcialNIcms16 = Double.valueOf(dados[29].substring(210, 222) + "." + dados[29].substring(222, 224));
        Double ttParcialNIcms17 = Double.valueOf(dados[29].substring(224, 236) + "." + dados[29].substring(236, 238));
        Double ttParcialNIcms18 = Double.valueOf(dados[29].substring(238, 250) + "." + dados[29].substring(250, 252));
        Double ttParcialNIcms19 = Double.valueOf(dados[29].substring(252, 264) + "." + dados[29].substring(264, 266));
        Double ttParcialNIcms20 = Double.valueOf(dados[29].substring(266, 278) + "." + dados[29].substring(278, 280));
        Double ttParcialNIcms21 = Double.valueOf(dados[29].substring(280, 292) + "." + dados[29].substring(292, 294));
        Double ttParcialNIcms22 = Double.valueOf(dados[29].substring(294, 306) + "." + dados[29].substring(306, 308));
        Double ttParcialNIcms23 = Double.valueOf(dados[29].substring(308, 320) + "." + dados[29].substring(320, 322));
        Double ttParcialNIcms24 = Double.valueOf(dados[29].substring(322, 334) + "." + dados[29].substring(334, 336));
        Double ttParcialNIcms25 = Double.valueOf(dados[29].substring(336, 348) + "." + dados[29].substring(348, 350));
        Double ttParcialNIcms26 = Double.valueOf(dados[29].substring(350, 362) + "." + dados[29].substring(362, 364));
        Double ttParcialNIcms27 = Double.valueOf(dados[29].substring(364, 376) + "." + dados[29].substring(376, 378));
        Double ttParcialNIcms28 = Double.valueOf(dados[29].substring(378, 390) + "." + dados[29].substring(390, 392));
        // Fields 30 to 34 are single 14-character amounts in the same 12 + 2 layout as the tax
        // totals.
        Double ttSangria = Double.valueOf(dados[30].substring(0, 12) + "." + dados[30].substring(12, 14));
        Double ttSuprimento = Double.valueOf(dados[31].substring(0, 12) + "." + dados[31].substring(12, 14));
        Double ttDescNaoFisc = Double.valueOf(dados[32].substring(0, 12) + "." + dados[32].substring(12, 14));
        Double ttAcreNaoFisc = Double.valueOf(dados[33].substring(0, 12) + "." + dados[33].substring(12, 14));
        Double ttCancNaoFisc = Double.valueOf(dados[34].substring(0, 12) + "." + dados[34].substring(12, 14));
        // The pattern ddMMyy uses a two-digit year. SimpleDateFormat places such years within 80
        // years before and 20 years after the time the formatter was created.
        SimpleDateFormat formatDateMFD = new SimpleDateFormat("ddMMyy");
        String dtAux = dados[36];
        // The current time is the fallback. If field 36 fails to parse, dataMov keeps this value,
        // and the method still returns a full map after printing the stack trace.
        Date dataMov = new Date(System.currentTimeMillis());
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over
            // into the next month or year instead of throwing.
            dataMov = formatDateMFD.parse(dtAux);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The keys must match what consumers read. Renaming any of them silently yields null for
        // that entry on lookup.
        dadosReducaoZ.put("primeiroCupom", primeiroCupom);
        dadosReducaoZ.put("ultimoCupom", ultimoCupom);
        dadosReducaoZ.put("modoReducaoZ", modoReducaoZ);
        dadosReducaoZ.put("CRO", cro);
        dadosReducaoZ.put("CRZ", crz);
        dadosReducaoZ.put("COO", coo);
        dadosReducaoZ.put("GNF", gnf);
        dadosReducaoZ.put("CCF", ccf);
        dadosReducaoZ.put("GRG", grg);
        dadosReducaoZ.put("CFitaEmita", cFitaEmita);
        dadosReducaoZ.put("CNFCan", cnfCan);
        dadosReducaoZ.put("CCFCan", ccfCan);
        dadosReducaoZ.put("CENF01", cenf01);
        dadosReducaoZ.put("CENF02", cenf02);
        dadosReducaoZ.put("CENF03", cenf03);
        dadosReducaoZ.put("CENF04", cenf04);
        dadosReducaoZ.put("CENF05", cenf05);
        dadosReducaoZ.put("CENF06", cenf06);
        dadosReducaoZ.put("CENF07", cenf07);
        dadosReducaoZ.put("CENF08", cenf08);
        dadosReducaoZ.put("CENF09", cenf09);
        dadosReducaoZ.put("CENF10", cenf10);
        dadosReducaoZ.put("CENF11", cenf11);
        dadosReducaoZ.put("CENF12", cenf12);
        dadosReducaoZ.put("CENF13", cenf13);
        dadosReducaoZ.put("CENF14", cenf14);
        dadosReducaoZ.put("CENF15", cenf15);
        dadosReducaoZ.put("CENF16", cenf16);
        dadosReducaoZ.put("CENF17", cenf17);
        dadosReducaoZ.put("CENF18", cenf18);
        dadosReducaoZ.put("CENF19", cenf19);
        dadosReducaoZ.put("CENF20", cenf20);
        dadosReducaoZ.put("CENF21", cenf21);
        dadosReducaoZ.put("CENF22", cenf22);
        dadosReducaoZ.put("CENF23", cenf23);
        dadosReducaoZ.put("CENF24", cenf24);
        dadosReducaoZ.put("CENF25", cenf25);
        dadosReducaoZ.put("CENF26", cenf26);
        dadosReducaoZ.put("CENF27", cenf27);
        dadosReducaoZ.put("CENF28", cenf28);
        dadosReducaoZ.put("CENF29", cenf29);
        dadosReducaoZ.put("CENF30", cenf30);
        dadosReducaoZ.put("CER01", cer01);
        dadosReducaoZ.put("CER02", cer02);
        dadosReducaoZ.put("CER03", cer03);
        dadosReducaoZ.put("CER04", cer04);
        dadosReducaoZ.put("CER05", cer05);
        dadosReducaoZ.put("CER06", cer06);
        dadosReducaoZ.put("CER07", cer07);
        dadosReducaoZ.put("CER08", cer08);
        dadosReducaoZ.put("CER09", cer09);
        dadosReducaoZ.put("CER10", cer10);
        dadosReducaoZ.put("CER11", cer11);
        dadosReducaoZ.put("CER12", cer12);
        dadosReducaoZ.put("CER13", cer13);
        dadosReducaoZ.put("CER14", cer14);
        dadosReducaoZ.put("CER15", cer15);
        dadosReducaoZ.put("CER16", cer16);
        dadosReducaoZ.put("CER17", cer17);
        dadosReducaoZ.put("CER18", cer18);
        dadosReducaoZ.put("CER19", cer19);
        dadosReducaoZ.put("CER20", cer20);
        dadosReducaoZ.put("CER21", cer21);
        dadosReducaoZ.put("CER22", cer22);
        dadosReducaoZ.put("CER23", cer23);
        dadosReducaoZ.put("CER24", cer24);
        dadosReducaoZ.put("CER25", cer25);
        dadosReducaoZ.put("CER26", cer26);
        dadosReducaoZ.put("CER27", cer27);
        dadosReducaoZ.put("CER28", cer28);
        dadosReducaoZ.put("CER29", cer29);
        dadosReducaoZ.put("CER30", cer30);
        dadosReducaoZ.put("CDC", cdc);
        dadosReducaoZ.put("CDCNEmit", cdcNEmit);
        dadosReducaoZ.put("CDCCan", cdcCan);
        dadosReducaoZ.put("GT", gt);
        dadosReducaoZ.put("GTFim", gtFim);
        dadosReducaoZ.put("vendaBruta", vendaBruta);
        dadosReducaoZ.put("ttParcTrib01", ttParcTrib01);
        dadosReducaoZ.put("ttParcTrib02", ttParcTrib02);
        dadosReducaoZ.put("ttParcTrib03", ttParcTrib03);
        dadosReducaoZ.put("ttParcTrib04", ttParcTrib04);
        dadosReducaoZ.put("ttParcTrib05", ttParcTrib05);
        dadosReducaoZ.put("ttParcTrib06", ttParcTrib06);
        dadosReducaoZ.put("ttParcTrib07", ttParcTrib07);
        dadosReducaoZ.put("ttParcTrib08", ttParcTrib08);
        dadosReducaoZ.put("ttParcTrib09", ttParcTrib09);
        dadosReducaoZ.put("ttParcTrib10", ttParcTrib10);
        dadosReducaoZ.put("ttParcTrib11", ttParcTrib11);
        dadosReducaoZ.put("ttParcTrib12", ttParcTrib12);
        dadosReducaoZ.put("ttParcTrib13", ttParcTrib13);
        dadosReducaoZ.put("ttParcTrib14", ttParcTrib14);
        dadosReducaoZ.put("ttParcTrib15", ttParcTrib15);
        dadosReducaoZ.put("ttParcTrib16", ttParcTrib16);
        dadosReducaoZ.put("aliqTrib01", aliqTrib01);
        dadosReducaoZ.put("aliqTrib02", aliqTrib02);
        dadosReducaoZ.put("aliqTrib03", aliqTrib03);
        dadosReducaoZ.put("aliqTrib04", aliqTrib04);
        dadosReducaoZ.put("aliqTrib05", aliqTrib05);
        dadosReducaoZ.put("aliqTrib06", aliqTrib06);
        dadosReducaoZ.put("aliqTrib07", aliqTrib07);
        dadosReducaoZ.put("aliqTrib08", aliqTrib08);
        dadosReducaoZ.put("aliqTrib09", aliqTrib09);
        dadosReducaoZ.put("aliqTrib10", aliqTrib10);
        dadosReducaoZ.put("aliqTrib11", aliqTrib11);
        dadosReducaoZ.put("aliqTrib12", aliqTrib12);
        dadosReducaoZ.put("aliqTrib13", aliqTrib13);
        dadosReducaoZ.put("aliqTrib14", aliqTrib14);
        dadosReducaoZ.put("aliqTrib15", aliqTrib15);
        dadosReducaoZ.put("aliqTrib16", aliqTrib16);
        dadosReducaoZ.put("tipoAliq01", tipoAliq01);
        dadosReducaoZ.put("tipoAliq02", tipoAliq02);
        dadosReducaoZ.put("tipoAliq03", tipoAliq03);
        dadosReducaoZ.put("tipoAliq04", tipoAliq04);
        dadosReducaoZ.put("tipoAliq05", tipoAliq05);
        dadosReducaoZ.put("tipoAliq06", tipoAliq06);
        dadosReducaoZ.put("tipoAliq07", tipoAliq07);
        dadosReducaoZ.put("tipoAliq08", tipoAliq08);
        dadosReducaoZ.put("tipoAliq09", tipoAliq09);
        dadosReducaoZ.put("tipoAliq10", tipoAliq10);
        dadosReducaoZ.put("tipoAliq11", tipoAliq11);
        dadosReducaoZ.put("tipoAliq12", tipoAliq12);
        dadosReducaoZ.put("tipoAliq13", tipoAliq13);
        dadosReducaoZ.put("tipoAliq14", tipoAliq14);
        dadosReducaoZ.put("tipoAliq15", tipoAliq15);
        dadosReducaoZ.put("tipoAliq16", tipoAliq16);
        dadosReducaoZ.put("ttIICMS", ttIICMS);
        dadosReducaoZ.put("ttNICMS", ttNICMS);
        dadosReducaoZ.put("ttFICMS", ttFICMS);
        dadosReducaoZ.put("ttDescICMS", ttDescICMS);
        dadosReducaoZ.put("ttAcreICMS", ttAcreICMS);
        dadosReducaoZ.put("ttCancICMS", ttCancICMS);
        dadosReducaoZ.put("ttIISSQN", ttIISSQN);
        dadosReducaoZ.put("ttNISSQN", ttNISSQN);
        dadosReducaoZ.put("ttFISSQN", ttFISSQN);
        // The map key is spelled "ttDecsISSQN", not "ttDescISSQN". Consumers must look it up with
        // exactly that string.
        dadosReducaoZ.put("ttDecsISSQN", ttDescISSQN);
        dadosReducaoZ.put("ttAcreISSQN", ttAcreISSQN);
        dadosReducaoZ.put("ttCancISSQN", ttCancISSQN);
        dadosReducaoZ.put("ttParcialNIcms01", ttParcialNIcms01);
        dadosReducaoZ.put("ttParcialNIcms02", ttParcialNIcms02);
        dadosReducaoZ.put("ttParcialNIcms03", ttParcialNIcms03);
        dadosReducaoZ.put("ttParcialNIcms04", ttParcialNIcms04);
        dadosReducaoZ.put("ttParcialNIcms05", ttParcialNIcms05);
        dadosReducaoZ.put("ttParcialNIcms06", ttParcialNIcms06);
        dadosReducaoZ.put("ttParcialNIcms07", ttParcialNIcms07);
        dadosReducaoZ.put("ttParcialNIcms08", ttParcialNIcms08);
        dadosReducaoZ.put("ttParcialNIcms09", ttParcialNIcms09);
        dadosReducaoZ.put("ttParcialNIcms10", ttParcialNIcms10);
        dadosReducaoZ.put("ttParcialNIcms11", ttParcialNIcms11);
        dadosReducaoZ.put("ttParcialNIcms12", ttParcialNIcms12);
        dadosReducaoZ.put("ttParcialNIcms13", ttParcialNIcms13);
        dadosReducaoZ.put("ttParcialNIcms14", ttParcialNIcms14);
        dadosReducaoZ.put("ttParcialNIcms15", ttParcialNIcms15);
        dadosReducaoZ.put("ttParcialNIcms16", ttParcialNIcms16);
        dadosReducaoZ.put("ttParcialNIcms17", ttParcialNIcms17);
        dadosReducaoZ.put("ttParcialNIcms18", ttParcialNIcms18);
        dadosReducaoZ.put("ttParcialNIcms19", ttParcialNIcms19);
        dadosReducaoZ.put("ttParcialNIcms20", ttParcialNIcms20);
        dadosReducaoZ.put("ttParcialNIcms21", ttParcialNIcms21);
        dadosReducaoZ.put("ttParcialNIcms22", ttParcialNIcms22);
        dadosReducaoZ.put("ttParcialNIcms23", ttParcialNIcms23);
        dadosReducaoZ.put("ttParcialNIcms24", ttParcialNIcms24);
        dadosReducaoZ.put("ttParcialNIcms25", ttParcialNIcms25);
        dadosReducaoZ.put("ttParcialNIcms26", ttParcialNIcms26);
        dadosReducaoZ.put("ttParcialNIcms27", ttParcialNIcms27);
        dadosReducaoZ.put("ttParcialNIcms28", ttParcialNIcms28);
        dadosReducaoZ.put("ttSangria", ttSangria);
        dadosReducaoZ.put("ttSuprimento", ttSuprimento);
        dadosReducaoZ.put("ttDescNaoFisc", ttDescNaoFisc);
        dadosReducaoZ.put("ttAcreNaoFisc", ttAcreNaoFisc);
        dadosReducaoZ.put("ttCancNaoFisc", ttCancNaoFisc);
        dadosReducaoZ.put("dataMov", dataMov);

        return dadosReducaoZ;
    }

}
