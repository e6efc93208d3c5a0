package com.obdanix.controller;
import com.rallato.services.ClientMetre;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.FechamentoContaEstoqueAnother;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.stage.Window;

public class FechamentoContaController implements Initializable {
  @FXML
  public Text lblThread;

  public ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
  public Window window;
  @FXML
  public Region region;

  public void encerrarConta2(Mesa mesa, Pedido pedido) {

    if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o") && SessaoController.empresaLogada.getDados_seguros() && pedido.getNum_pedido() != null) {

      FechamentoContaEstoqueAnother fce = new FechamentoContaEstoqueAnother("another");

      SqlMap<Mesa> mesaService = new SqlMap<>(new Mesa(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_item> pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_recebimento> pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
      SqlMap<Usuario> usuarioService = new SqlMap<>(new Usuario(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa> caixaService = new SqlMap<>(new Caixa(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa_item> caixaItemService = new SqlMap<>(new Caixa_item(), Conexao.getSql2oHomologacao());
      SqlMap<Forma_quitacao> formaService = new SqlMap<>(new Forma_quitacao(), Conexao.getSql2oHomologacao());
      SqlMap<Movimento_cartao> movimentoCartaoService = new SqlMap<>(new Movimento_cartao(), Conexao.getSql2oHomologacao());
      SqlMap<Resultado> resultadoService = new SqlMap<>(new Resultado(), Conexao.getSql2oHomologacao());

      Caixa anotherCaixa = caixaService.getByIDCustomQuery("select * from caixa where situacao = 'Aberto' and id_usuario = "+SessaoController.usuarioCorrente.getId_usuario(), new Caixa());
      if(anotherCaixa==null){
        Platform.runLater(() -> {
          MetreMessage.dialogAlert("O usu\u00e1rio "+SessaoController.usuarioCorrente.getUsuario()
              +" n\u00e3o possui caixa aberto na outra ponta e voc\u00ea ter\u00e1 que receber manual!", null,null);
          LogUtils.error("O usu\u00e1rio "+SessaoController.usuarioCorrente.getUsuario()
              +" n\u00e3o possui caixa aberto na outra ponta e voc\u00ea ter\u00e1 que receber manual!");
          SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set num_pedido = null where id_pedido = " + pedido.getNum_pedido());
        });
        return;
      }

      Mesa anotherMesa = mesaService.getByIDCustomQuery("select * from mesa  where id_empresa = "
          + SessaoController.empresaLogada.getId_empresa()+" and numero_mesa = "+mesa.getNumero_mesa(), mesa);

      Pedido anotherPedido = null;
      if (pedido.getTipo_pedido().equals("M"))
        anotherPedido = pedidoService.getByIDCustomQuery("select * from pedido p where p.id_pedido = " + anotherMesa.getPedido_corrente(), new Pedido());
      else {
        String ppi = pedido.getNum_pedido().toString();
        anotherPedido = pedidoService.getByIDCustomQuery("select * from pedido p where p.id_pedido = " + ppi, new Pedido());
      }
      if(anotherPedido==null || "Finalizado".equals(anotherPedido.getSitucao()))
        return;

      if(!anotherPedido.getTotal_pedido().equals(pedido.getTotal_pedido())){
        anotherPedido.setTotal_pedido(pedido.getTotal_pedido());
        pedidoService.CustomMerge("update pedido p set p.total_pedido = " + pedido.getTotal_pedido() + " where p.id_pedido = " + anotherPedido.getId_pedido());
      }

      try {
        if (anotherCaixa.getId_caixa() == null) {
          MetreMessage.dialogAlert("O Sistema n\u00e3o localizou o caixa!", region,window);
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          return;
        }
        if (anotherPedido == null) {
          MetreMessage.dialogAlert("O Sistema n\u00e3o localizou o pedido na outra ponta!", region, window);
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          return;
        }
        pedido.setTotal_pedido(pedido.getTotal_pedido().setScale(2, RoundingMode.DOWN));
        anotherPedido.setCpfcnpj(pedido.getCpfcnpj());
        anotherPedido.setTotal_pedido(anotherPedido.getTotal_pedido().setScale(2,RoundingMode.DOWN));
        if(pedido.getTotal_pedido().doubleValue()!=anotherPedido.getTotal_pedido().doubleValue()){
          anotherPedido.setTotal_pedido(pedido.getTotal_pedido());
        }

        if(pedido.getTotal_pedido().equals(anotherPedido.getTotal_pedido())) {
          if(anotherPedido.getSitucao().equals("Finalizado")){
            return ;
          }
          List<Pedido_recebimento> rctos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + pedido.getId_pedido(), new Pedido_recebimento());
          List<Pedido_recebimento> rctosHomologacao = pedidoRecebimentoService.customSelect("select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + anotherMesa.getPedido_corrente(), new Pedido_recebimento());

          List<Pedido_recebimento> rctosOK = new ArrayList<>();
            for(Pedido_recebimento rcto : rctos){
              if(rctosHomologacao.indexOf(rcto)==-1){
                 rctosOK.add(rcto);
              }
            }
           int last = rctosOK.size();
           int counter = 1 ;
            for (Pedido_recebimento pr : rctosOK) {
              pr.getId_pedido_recebimento();
              pr.setId_pedido(anotherPedido.getId_pedido());
              pr.setId_pedido_recebimento(null);
              pr.setId_contas_receber(null);

              Pedido_recebimento pr2 = pedidoRecebimentoService.insert(pr);
              geraContasReceberJsonCorretoInvert(pr2);
              gerarMovimentoCartao(pr2, movimentoCartaoService, resultadoService);

              Forma_quitacao fq = formaService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
              Caixa_item cii = new Caixa_item();
              cii.setId_caixa(anotherCaixa.getId_caixa());
              cii.setId_plano_contas(fq.getId_plano_contas());
              cii.setHistorico("Recebimento da conta/mesa " + anotherMesa.getNumero_mesa()
                  + " recebido na forma de " + fq.getDescricao() + " no valor de " + OUtils.formataParaMoeda(pr.getValor_recebido()));
              cii.setValor(pr.getValor_recebido());
              cii.setTipo_movimento("C");
              cii.setForma_quitacao(fq.getDescricao());
              cii.setData(new Date());
              cii.setHora(new Date());
              cii.setId_forma_quitacao(pr.getId_forma_quitacao());
              cii.setId_pedido(anotherPedido.getId_pedido());
              cii.setId_pedido_recebimento(pr2.getId_pedido_recebimento());
              cii.setTipo("Recebimento");
              cii.setEstornado(false);
              try {
                cii.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
              } catch (Exception ex) {

              }
              Boolean NaoHouveUmEncerramentoNoPedido = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from caixa_item c where c.id_pedido = " + anotherPedido.getId_pedido() + " and c.recebimento_encerramento_conta = 1 and c.estornado = 0") == 0;
              if(counter==last && NaoHouveUmEncerramentoNoPedido){
                cii.setRecebimento_encerramento_conta(true);
              }else{
                cii.setRecebimento_encerramento_conta(false);
              }
              caixaItemService.insert(cii);
              counter++;
            }

          anotherPedido.setValor_recebido(pedido.getValor_recebido());
          anotherPedido.setValor_troco(pedido.getValor_troco());
          anotherPedido.setDt_fechamento(new Date());
          anotherPedido.setSitucao(PedidoStatus.Finalizado.getStatus());
          anotherPedido.setSincronizado(Boolean.TRUE);
          pedidoService.merge(anotherPedido);

          if(anotherPedido.getId_order_garcom()!=null){
            ClientMetre clientMetre = new ClientMetre("{\"action\": \"encerrar\" , \"id_order\": " + anotherPedido.getId_pedido() + "}");
          }
          anotherMesa.setSituacao("Livre");
          anotherMesa.setPedido_corrente(null);
          LogUtils.error("Libera\u00e7\u00e3o do pedido no recebimento outro "+anotherPedido.getId_pedido());
          anotherMesa.setValor_total(BigDecimal.ZERO);
          mesaService.merge(anotherMesa);

          Platform.runLater(() -> {
            if(lblThread!=null)
              lblThread.setText("Baixando Estoque");
          });

          fce.baixarEstoque(anotherPedido);

          return;
        }else{
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          MetreMessage.dialogAlert("O Pedido sofreu altera\u00e7\u00e3o.\nFa\u00e7a o procedimento manual!", region, window);
          return;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        LogUtils.error(ex);
        WindowsMessage wm = new WindowsMessage();
        wm.warn("Aten\u00e7\u00e3o", "O Sistema n\u00e3o localizou o caixa.\nVerifique-o posteriormente!");
        try {
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          return;
        }catch (Exception ex1){
          LogUtils.error(ex1);
          ex1.printStackTrace();
        }
      }

      return;
    }else if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o") && SessaoController.empresaLogada.getBalcao_producao_seguro() && pedido.getNum_pedido() == null && pedido.getTipo_pedido().equals("B")) {
      FechamentoContaEstoqueAnother fce = new FechamentoContaEstoqueAnother("another");

      SqlMap<Mesa> mesaService = new SqlMap<>(new Mesa(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_item> pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_recebimento> pedidoRecebimentoService2 = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
      SqlMap<Usuario> usuarioService = new SqlMap<>(new Usuario(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa> caixaService = new SqlMap<>(new Caixa(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa_item> caixaItemService = new SqlMap<>(new Caixa_item(), Conexao.getSql2oHomologacao());
      SqlMap<Contas_receber> contaReceberService = new SqlMap<>(new Contas_receber(), Conexao.getSql2oHomologacao());
      SqlMap<Forma_quitacao> formaService = new SqlMap<>(new Forma_quitacao(), Conexao.getSql2oHomologacao());
      SqlMap<Movimento_cartao> movimentoCartaoService = new SqlMap<>(new Movimento_cartao(), Conexao.getSql2oHomologacao());
      SqlMap<Resultado> resultadoService = new SqlMap<>(new Resultado(), Conexao.getSql2oHomologacao());

      Caixa anotherCaixa = caixaService.getByIDCustomQuery("select * from caixa where situacao = 'Aberto' and id_usuario = "+SessaoController.usuarioCorrente.getId_usuario(), new Caixa());
      Pedido outroPedido = new Pedido().copiarPedido(pedido);
      Mesa mhom = mesaService.getByIDCustomQuery("Select * from mesa m where m.numero_mesa = '999999999'", mesa); // mesa de codigo 999999999 no outro sistema
      outroPedido.setId_mesa(mhom.getId_mesa());
      outroPedido.setId_pedido(null);
      outroPedido.setNum_pedido(pedido.getId_pedido());
      outroPedido.setId_cupom_fiscal(null);
      Pedido outroPedido2 = pedidoService.insert(outroPedido);
      List<Pedido_item> itensDoPedido = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedido.getId_pedido(), new Pedido_item());

      for (Pedido_item pedido_item : itensDoPedido) {
        pedido_item.setId_pedido_item(null);
        pedido_item.setId_pedido(outroPedido2.getId_pedido());
        pedido_item = pedidoItemService.insert(pedido_item);
      }

      List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido(), new Pedido_recebimento());

      for (Pedido_recebimento rec : recebimentos) {
        rec.setId_pedido(outroPedido2.getId_pedido());
        rec.setId_pedido_recebimento(null);
        Pedido_recebimento rec2 = pedidoRecebimentoService2.insert(rec);
        //gera no contas a receber
        geraContasReceberJsonCorreto(rec);
        gerarMovimentoCartao(rec2, movimentoCartaoService, resultadoService);

        if (rec2.getContas_receber_json() != null && !rec2.getContas_receber_json().trim().isEmpty() && rec2.getId_administradora() == null) {
          geraContasReceberJsonCorreto(rec2);
          contaReceberService.insert(OUtils.gson.fromJson(rec2.getContas_receber_json(), Contas_receber.class));
          pedidoRecebimentoService2.merge(rec2);
        }

        rec.setId_pedido_recebimento(rec2.getId_pedido_recebimento());
      }

      int last = Integer.parseInt(recebimentos.stream().filter(p-> p.getStatus().equals("Recebido")).count()+"");
      int counter = 1;
      for (Pedido_recebimento pr : recebimentos.stream().filter(p-> p.getStatus().equals("Recebido")).collect(Collectors.toList())) {
        pr.getId_pedido_recebimento();
        pr.setId_pedido(outroPedido.getId_pedido());

        Forma_quitacao fq = formaService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
        Caixa_item cii = new Caixa_item();
        cii.setId_caixa(anotherCaixa.getId_caixa());
        cii.setId_plano_contas(fq.getId_plano_contas());
        cii.setHistorico("Recebimento da conta/mesa " + mhom.getNumero_mesa()
            + " recebido na forma de " + fq.getDescricao() + " no valor de " + OUtils.formataParaMoeda(pr.getValor_recebido()));
        cii.setValor(pr.getValor_recebido());
        cii.setTipo_movimento("C");
        cii.setForma_quitacao(fq.getDescricao());
        cii.setData(new Date());
        cii.setHora(new Date());
        cii.setId_forma_quitacao(pr.getId_forma_quitacao());
        cii.setId_pedido(outroPedido.getId_pedido());
        cii.setId_pedido_recebimento(pr.getId_pedido_recebimento());
        cii.setTipo("Recebimento");
        cii.setEstornado(false);
        try {
          cii.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
        }catch(Exception ex){

        }
        Boolean NaoHouveUmEncerramentoNoPedido = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from caixa_item c where c.id_pedido = " + pr.getId_pedido() + " and c.recebimento_encerramento_conta = 1 and c.estornado = 0") == 0;
        if(counter==last && NaoHouveUmEncerramentoNoPedido){
          cii.setRecebimento_encerramento_conta(true);
        }else{
          cii.setRecebimento_encerramento_conta(false);
        }
    caixaItemService.insert(cii);
    counter++;
  }
  fce.baixarEstoque(outroPedido2);
    }else{
      System.out.println("NOTHING");
    }
}

  public void liberaMesa(Mesa mesa) {
    BigDecimal valorRecebido = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("Select sum(valor_recebido) from pedido_recebimento where status = 'Recebido' and id_pedido = " + mesa.getPedido_corrente());
    BigDecimal valorTotal = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("Select total_pedido from pedido where id_pedido = " + mesa.getPedido_corrente());
    if (valorTotal.equals(valorRecebido)) {
      mesa.setSituacao("Livre");
      mesa.setPedido_corrente(null);
      mesa.setComandas(null);
      mesa.setNome(null);
      mesa.setValor_total(BigDecimal.ZERO);
      SessaoController.defaultDao.mesaService.merge(mesa);
      SessaoController.mesaCorrente = null;
      SessaoController.pedidoCorrente = null;
    }
  }

  private String getAtalhoByForma(Button button, Forma_quitacao f) {
    switch(f.getForma()){
      case "D": return " - F1";
      case "CC": return " - F2";
      case "CH": return " - F3";
      case "N": return " - F4";
      case "V": return " - F5";
      case "CR": return " - F6";
      case "CO": return " - F7";
      case "PIX": return " - F8";
      default: return "";
    }
  }

}
